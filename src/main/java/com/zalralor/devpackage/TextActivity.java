/*
 * Shows a page built from the configured K_BIO value inside a one-tab ViewPager, under a header
 * that can show the K_BIO_IMG picture. Once the root view has been laid out for the first time,
 * setImage either collapses the header when there is no image URL, or has Glide fetch the bitmap.
 * It then scales the bitmap to the device width on a pool thread and posts a StateCheckRunnable
 * back through the handler to size the header. Both paths end in initLayout. Because of this, the
 * toolbar, action panel and pager are only set up after the header height is known.
 */
package com.zalralor.devpackage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.news.WebBasedFragment;
import com.zalralor.devpackage.user.BaseSocialActivity;
import com.zalralor.framework.StateCheckRunnable;
import com.zalralor.framework.TabPagerAdapter;
import com.zalralor.ga.GAScreen;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.views.ActionButton;

import java.util.ArrayList;
import java.util.concurrent.Executor;

public class TextActivity extends BaseSocialActivity{

   public static final String TAG = TextActivity.class.getName();

   /**
    * Assigned on the executor thread in processImage and read on the main thread in onDestroy,
    * hence volatile; it stays null until a bitmap has been resized.
    */
   private volatile StateCheckRunnable pictureReady;

   @Override
   public void onCreate(Bundle savedInstanceState){
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_detail);
      showGradient();
      GATrackingHelper.trackScreen(GAScreen.TEXT);
      init();
      viewPager = findViewById(R.id.viewpager);
      title = Utils.isEmpty(title) ? getString(R.string.text) : title;
      // Image work is deferred to the first layout pass so that toolbar and actionPanel heights
      // are measured, which the no-image branch of setImage depends on.
      setViewTreeObserver();
      // Share text is K_BIO with HTML stripped, and the share image is the same K_BIO_IMG URL that
      // setImage loads.
      shareClickListener.setShareValues(title, Strings.convertToNonHtml(confMan.getValue(R.string.K_BIO)),
            confMan.getValue(R.string.K_BIO_IMG), null);
      initAdNetwork();
      requestAd();
   }

   /**
    * Reached from exactly one of two places: the empty-URL branch of setImage or the posted
    * pictureReady runnable.
    */
   public void initLayout(){
      initAppBar(true);
      setToolbarValue(title);
      hideViews();
      setValues();
      actionPanel.setBackgroundColor(Color.parseColor("#60000000"));
   }

   @Override
   protected void onDestroy(){
      // Drops a pictureReady that is still queued so it cannot resize views after the activity is
      // gone.
      handler.removeCallbacks(pictureReady);
      super.onDestroy();
   }

   public void setViewTreeObserver(){
      final RelativeLayout relativeLayout =  findViewById(R.id.root_view);
      relativeLayout.getViewTreeObserver()
              .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                 public void onGlobalLayout(){
                    // Removing the listener before calling setImage limits image loading to the
                    // first layout pass; later layout changes would otherwise load the image
                    // again.
                    relativeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setImage();
                 }
              });
   }

   public void hideViews(){
      titleTV.setVisibility(View.GONE);
      descriptionTV.setVisibility(View.GONE);
      thumbnailIV.setVisibility(View.GONE);
   }

   @Override
   public void setUpActionPanel(){
      // Share comes first and only when sharing is enabled in config; like is always present.
      ArrayList<ActionButton> buttons = new ArrayList<>();
      if(confMan.isSharingFeatureEnabled()){
         buttons.add(actionShare);
      }
      buttons.add(actionLike);
      actionPanel.setUpActionButtons(buttons.toArray(new ActionButton[buttons.size()]));
   }

   private void setValues(){
      // The config value is turned into a page URL by WebHelper and shown by a WebBasedFragment in
      // setupViewPager.
      String url = WebHelper.constructWebDetail(confMan.getValue(R.string.K_BIO));
      setupViewPager(viewPager, url);
   }

   public void setImage(){
      String mArtist_imgurl = confMan.getValue(R.string.K_BIO_IMG);
      // Without an image, the header shrinks to exactly toolbar plus action panel and the item
      // data area gets zero height.
      if(Utils.isEmpty(mArtist_imgurl)){
         initLayout();
         appBarLayout.getLayoutParams().height = toolbar.getHeight() + actionPanel.getHeight();
         itemDataLayout.getLayoutParams().height = 0;
         return;
      }
      // The share listener watches this same request, so the share flow can use the image Glide
      // fetches here.
      Glide.with(this)
              .load(mArtist_imgurl)
              .asBitmap()
              .skipMemoryCache(false)
              .diskCacheStrategy(DiskCacheStrategy.RESULT)
              .listener(shareClickListener.getShareImageRequestListener())
              .into(new SimpleTarget<Bitmap>(){
                 @Override
                 public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation){
                    // Scales to the screen width while keeping the aspect ratio, e.g. width 1080
                    // and a 540x300 bitmap give a ratio of 2.0 and a height of 600.
                    int deviceWidth = Utils.getDeviceWidth();
                    final float ratio = (float) deviceWidth / bitmap.getWidth();
                    final int height = Math.round(bitmap.getHeight() * ratio);
                    processImage(bitmap, deviceWidth, height);
                 }
              });
   }

   /**
    * Builds a single-tab pager: a custom tab view marked selected is set on tab 0, and then the
    * whole tab layout is hidden.
    */
   private void setupViewPager(ViewPager viewPager, String url){
      viewPager.setBackgroundColor(ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));
      TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
      adapter.addFragment(WebBasedFragment.newInstance(url, false), getString(R.string.article));
      viewPager.setAdapter(adapter);
      tabLayout.setupWithViewPager(viewPager);
      View tab = ViewBuilder.setUpTabView(getString(R.string.article), null, context);
      tab.setSelected(true);
      tabLayout.getTabAt(0).setCustomView(tab);
      tabLayout.setPadding(0, 0, 0, 0);
      hideTabLayout();
   }

   @Override
   protected void processExtras(){
      super.processExtras();
      // Runs after super has read the extras, so the app id from ConfigManager replaces whatever
      // itemId super set.
      itemId = ConfigManager.get().getAppId();
   }

   /**
    * Resizing runs on AsyncTask's shared pool to keep it off the main thread; every view change is
    * posted back through handler inside pictureReady.
    */
   private void processImage(final Bitmap bitmap, final int scaledWidth, final int scaledHeight){
      Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
      executor.execute(new Runnable(){
         @Override
         public void run(){
            final Bitmap resizedBitmap = GraphicsHelper.resize(bitmap, scaledWidth, scaledHeight);
            pictureReady = new StateCheckRunnable(){
               @Override
               public void execute(){
                  initLayout();
                  final BitmapDrawable backgroundImage = new BitmapDrawable(resizedBitmap);
                  // The item data area follows the header's growth, e.g. scaledHeight 600 with a
                  // current header height of 400 gives diff 200, so itemDataLayout also grows by
                  // 200.
                  int diff = scaledHeight - appBarLayout.getLayoutParams().height;
                  appBarLayout.getLayoutParams().height = scaledHeight;
                  appBarLayout.setBackground(backgroundImage);
                  itemDataLayout.getLayoutParams().height += diff;
                  appBarLayout.requestLayout();
               }
            };
            handler.post(pictureReady);
         }
      });
   }

   @Override
   public String getController(){
      return "BioViewController";
   }

   @Override
   protected String getShareType(){
      return "app";
   }
}
