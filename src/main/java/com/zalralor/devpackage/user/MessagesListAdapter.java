/*
 * Binds message DataRows to list rows, each with a circular avatar, the message body and a details
 * line of bold nickname plus elapsed time. The reply count goes into its own TextView or, when the
 * row layout lacks one, onto the end of the details line with icon-font and bold spans. Tapping a
 * row opens MessagesRepliesActivity for that message unless setIsReplies(true) has been called, in
 * which case taps do nothing.
 */
package com.zalralor.devpackage.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.news.CustomTypefaceSpan;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

/**
 * Class MessagesListAdapter Formats the message data values and sends them to the UI controls.
 */
class MessagesListAdapter extends AbstractListAdapter {

    static final String TAG = MessagesListAdapter.class.getName();
    /**
     * When true, rows are replies and a tap does not open a further screen.
     */
    private boolean isReplies;

    MessagesListAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DataRow item = items.get(position);
        MessageViewHolder holder;

        // A new row is inflated and its holder stored as the tag; a recycled row reuses the
        // holder, so every field below must be set on each bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.my_message_item, parent, false);
            holder = new MessageViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        //round avatar
        String avatarUrl = item.getValue(R.string.K_PROFILE_IMAGE);
        // The avatar is loaded as a bitmap, center-cropped and cached in memory and on disk;
        // setResource wraps it in a circular drawable before it is shown.
        Glide.with(activity).load(avatarUrl).asBitmap().centerCrop().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(holder.mAvatarIV) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                holder.mAvatarIV.setImageDrawable(circularBitmapDrawable);
            }
        });

        //comment body
        String body = item.getValue(R.string.K_BODY);
        holder.mCommentTV.setText(body);
        // INVISIBLE rather than GONE keeps the row height the same when a message has no body.
        holder.mCommentTV.setVisibility(TextUtils.isEmpty(body) ? View.INVISIBLE : View.VISIBLE);

        String nickname = item.getValue(R.string.K_NICKNAME);
        // K_CREATED is turned into an elapsed-time text by DateUtil.getTimeElapsed.
        String time = DateUtil.getTimeElapsed(item.getValue(R.string.K_CREATED));
        String details = nickname + " " + time;

        //reply count
        int replyCount = item.getInt(R.string.K_REPLY_COUNT);
        int replayCountTextLength = 0;
        // Cleared first so a recycled row does not keep the count of the message it showed before.
        if (holder.mCommentCountTV != null) holder.mCommentCountTV.setText("");
        if (replyCount > 0) {
            // Two leading spaces separate the count from the time; for 3 replies and an icon
            // string of one character X this gives "  3 X", five characters long.
            String replyCountText = "  " + replyCount + " " + getString(R.string.ic_content_comment);
            // Layouts without comment_count_tv get the count appended to the details line, and its
            // length is kept so the spans below can find it.
            if (holder.mCommentCountTV == null) {
                details += replyCountText;
                replayCountTextLength = replyCountText.length();
            } else {
                holder.mCommentCountTV.setText(replyCountText);
                holder.mCommentCountTV.setTypeface(FontIcon.iconTypeface);
                holder.mCommentCountTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            }
        }

        SpannableStringBuilder builder = new SpannableStringBuilder(details);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, nickname.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Example: "Ann 2h" plus "  3 X" is 11 characters; the icon typeface covers 9 to 11 ("
        // X"), bold covers 6 to 10 ("  3 "), and the nickname bold covers 0 to 3.
        if (replayCountTextLength > 0) {
            builder.setSpan(new CustomTypefaceSpan(FontIcon.iconTypeface), builder.length() - 2, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new StyleSpan(Typeface.BOLD), builder.length() - replayCountTextLength, builder.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        holder.mCommentDetailsTV.setText(builder);
        holder.mCommentDetailsTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
        holder.mCommentTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));

        return ViewBuilder.listViewRow(convertView, position, false, null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Ignored in replies mode, so a reply row never opens another replies screen.
        if (!isReplies) showMessages(position);
    }

    /**
     * Opens the replies screen for the message at the given position.
     *
     * @param position
     */
    private void showMessages(int position) {
        DataRow item = items.get(position);
        String parentId = item.getValue(R.string.K_ID);
        String userId = item.getValue(R.string.K_FROM_DEVICE_ID);
        // Without a message id there is no thread to open, so the tap is ignored.
        if (!Utils.isEmpty(parentId)) {
            Intent intent = new Intent(App.get(), MessagesRepliesActivity.class);
            intent.putExtra("parentId", parentId);
            // userId carries the sender's K_FROM_DEVICE_ID value, not the current user's id.
            intent.putExtra("userId", userId);
            activity.startActivity(intent);
        }
    }

    /**
     * Class MessageViewHolder Holds the views of a message row.
     */
    public class MessageViewHolder {

        public ImageView mAvatarIV;
        public TextView  mCommentTV;
        public TextView  mCommentDetailsTV;
        /**
         * Null when the inflated layout has no comment_count_tv; getView checks this to choose
         * where the reply count goes.
         */
        public TextView  mCommentCountTV;

        public MessageViewHolder(View view) {
            mAvatarIV = view.findViewById(R.id.avatar_iv);
            mCommentTV = view.findViewById(R.id.comment_tv);
            mCommentDetailsTV = view.findViewById(R.id.comment_details_tv);
            mCommentCountTV = view.findViewById(R.id.comment_count_tv);
        }

        @Override
        public String toString() {
            // Adds the comment text to the default form to tell holders apart in logs.
            return super.toString() + " '" + mCommentTV.getText();
        }
    }

    void setIsReplies(boolean isReplies) {
        this.isReplies = isReplies;
    }
}
