package com.zalralor.devpackage.home;

/** how the home screen shows its pictures (a gallery or a slide show) */
interface HomeViewPagerStrategy extends IHomeStrategy {
}
