/*
 * Listens for tweet composer broadcasts and pushes the id of each successfully uploaded tweet into
 * an injected PublishSubject that other code can subscribe to. The subject is injected from the
 * application's component at the start of every onReceive, before any action is checked.
 */
package com.zalralor.devpackage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalralor.helpers.App;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Inject;
import javax.inject.Named;

public class TwitterComposeResultReceiver extends BroadcastReceiver{

   /**
    * Filled by TwitterComposeResultReceiver_MembersInjector; the name qualifier selects which
    * PublishSubject binding is used.
    */
   @Inject
   @Named("twitter_result_subject")
   PublishSubject<Long> twitterResultSubject;

   @Override
   public void onReceive(Context context, Intent intent){
      ((App)context.getApplicationContext()).getComponent()
            .inject(this);
      // Only the upload-success action emits a value; the failure and cancel actions emit nothing.
      if("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())){
         final Bundle bundle = intent.getExtras();
         if(bundle != null){
            // -1 is the default when the extra is missing, and in that case nothing is emitted.
            final long tweetId = bundle.getLong("EXTRA_TWEET_ID", -1L);
            if(tweetId != -1L){
               twitterResultSubject.onNext(tweetId);
            }
         }
      }else if(!"com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())){
         "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction());
      }
   }
}
