package com.zalralor.framework;

import com.hannesdorfmann.mosby.mvp.MvpView;

/**
 * Base class for the views used with MvP architecture.
 */
public interface BaseMvpView extends MvpView {
}
