/*
 * Binds chat message rows to a RecyclerView and picks one of three row kinds for each position:
 * messages sent from the device id given at construction, messages from others, and a loading
 * placeholder at the end. The placeholder is an ordinary DataRow whose id is the "load" marker,
 * and addLoadItem adds and removes it. Each bind loads a circular avatar with Glide and fills in
 * the body and a bold nickname with elapsed time. It also appends a reply counter unless the
 * adapter is in reply mode. Tapping a row outside reply mode opens MessagesRepliesActivity for
 * that message, and tapping the avatar is handled by OnAvatarClickListener.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.R;
import com.zalralor.devpackage.news.CustomTypefaceSpan;
import com.zalralor.helpers.App;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.OnAvatarClickListener;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.FontIcon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MessagesRecycleAdapter extends RecyclerView.Adapter<MessagesRecycleAdapter.BaseViewHolder> {

    /**
     * These view type codes are returned by getItemViewType and compared in onCreateViewHolder.
     * They are Integer objects, so comparing them with the int viewType unboxes them.
     */
    public Integer MY_MESSAGE =  1;
    public Integer OTHER_MESSAGE =  2;
    public Integer LOADING =  3;
    /**
     * When true, reply counters are not shown and row taps do nothing. It is set through
     * setIsReplies.
     */
    private boolean isReplies;

    /**
     * Rows whose sender id equals this value are shown as the user's own messages.
     */
    public String deviceId;

    protected List<DataRow> items = new ArrayList<>();
    /**
     * The activity is held weakly, and each use calls get() at that moment.
     */
    WeakReference<Activity> weakActivity;

    /**
     * Id value that marks the placeholder row, which is appended while the next page loads.
     */
    private final String LOAD = "load";

    public MessagesRecycleAdapter(Activity activity, String userId) {
        this.weakActivity = new WeakReference<>(activity);
        this.deviceId = userId;
    }

    /**
     * Copies the given rows into the adapter's own list and replaces what was there. An empty list
     * leaves the current rows alone and only drops a trailing placeholder, so clearing is done
     * through clearItems instead.
     */
    public void setItems(List<DataRow> items){
        if(items.size() == 0){
            addLoadItem(false);
        }else {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void clearItems(){
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps at most one placeholder, always last. Adding is skipped if the last row already
     * carries the marker, and removing only looks at the last row. In both cases the whole list is
     * redrawn.
     */
    public void addLoadItem(boolean add) {
        if(add) {

            if(items.size() > 0 && items.get(items.size() - 1).getValue(Keys.get(R.string.K_ID)).equals(LOAD)){
                return;
            }

            DataRow load = new DataRow(1);
            load.addValue(Keys.get(R.string.K_ID),LOAD);
            items.add(load);
        }else {
            if(items.size() > 0 && items.get(items.size() - 1).getValue(Keys.get(R.string.K_ID)).equals(LOAD)){
                items.remove(items.size() - 1);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The sender id is tested first, so a row from this device is MY_MESSAGE before its id is
        // ever compared with the marker.
        DataRow row = items.get(position);
        String iDeviceId = row.getValue(R.string.K_FROM_DEVICE_ID);
        String messageId =  row.getValue(Keys.get(R.string.K_ID));

        if (iDeviceId.equals(deviceId)) {
            return MY_MESSAGE;
        } else if (messageId.equals(LOAD)){
            return LOADING;
        }

        return OTHER_MESSAGE;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both message kinds share this layout; only the loading row inflates a different one.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_message_item, parent, false);

        if (viewType == MY_MESSAGE){
            return new MyMessageViewHolder(v);
        } else if (viewType == OTHER_MESSAGE){
            return new OtherMessageViewHolder(v);
        }

         View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
        return new LoadingViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        // The placeholder has no message views to fill.
        if(holder instanceof LoadingViewHolder){
            return;
        }
        final DataRow row = items.get(position);

        String profile_image = row.getValue(R.string.K_PROFILE_IMAGE);

        // The image is loaded as a bitmap so that setResource can wrap it in a circular drawable
        // before it reaches the avatar view.
        Glide.with(weakActivity.get()).load(profile_image).asBitmap().centerCrop().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(holder.mAvatarIV) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(weakActivity.get().getResources(), resource);
                drawable.setCircular(true);
                holder.mAvatarIV.setImageDrawable(drawable);
            }
        });

        String body = row.getValue(R.string.K_BODY);
        holder.mCommentTV.setText(body);

        // INVISIBLE rather than GONE keeps the body's space in the row when there is no text.
        if (TextUtils.isEmpty(body)) {
            holder.mCommentTV.setVisibility(View.INVISIBLE);
        } else {
            holder.mCommentTV.setVisibility(View.VISIBLE);
        }

        String nickname = row.getValue(R.string.K_NICKNAME);
        String time = DateUtil.getTimeElapsed(row.getValue(R.string.K_CREATED));
        String nick = nickname + " " + time;

        int replyCount = row.getInt(R.string.K_REPLY_COUNT);

        // Cleared first because a recycled holder may still show the counter of the row it last
        // displayed.
        if(holder.mCommentCountTV != null) {
            holder.mCommentCountTV.setText("");
        }

        int replyCountLength = 0;
        // Layouts that provide comment_count_tv get the counter in that view. Otherwise the
        // counter is appended to the details text, and its length is kept so the spans below can
        // be placed on it.
        if (replyCount > 0 && !isReplies) {
            String noun = "  " + replyCount + " " + weakActivity.get().getString(R.string.ic_content_comment);

            if(holder.mCommentCountTV == null) {
                nick = nick + noun;
                replyCountLength = noun.length();
            }else{
                holder.mCommentCountTV.setText(noun);
                holder.mCommentCountTV.setTypeface(FontIcon.iconTypeface);
                holder.mCommentCountTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
            }
        }


        // The bold span covers only the first nickname.length() characters, which is the nickname
        // itself.
        SpannableStringBuilder sb = new SpannableStringBuilder(nick);
        StyleSpan b = new StyleSpan(Typeface.BOLD); // Span to make text bold
        sb.setSpan(b, 0, nickname.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Worked example: with replyCount 12 the suffix is two spaces, "12", a space and the icon
        // string, so replyCountLength is 5 plus the icon string's length. The icon typeface covers
        // the last two characters of the text. threadNumberPosition equals the start of the
        // suffix, so the second bold span runs from there up to but not including the final
        // character.
        if(replyCountLength > 0){
            CustomTypefaceSpan tfSpan = new CustomTypefaceSpan(FontIcon.iconTypeface);
            sb.setSpan(tfSpan, sb.length() - 2, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            int threadNumberPosition = sb.length() - replyCountLength;
            sb.setSpan(new StyleSpan(Typeface.BOLD), threadNumberPosition, sb.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        holder.mCommentDetailsTV.setText(sb);
        holder.mCommentDetailsTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_ADDITIONAL_COLOR));
        holder.mCommentTV.setTextColor(ThemeManager.get().getColor(R.string.K_CONTENT_TEXT_MAIN_COLOR));

        ViewBuilder.windowBackground(holder.viewForeground);

        // position is captured at bind time, so the click acts on whatever row held that index
        // when it was bound.
        holder.viewForeground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isReplies){
                    showMessages(position);
                }
            }
        });

        holder.mAvatarIV.setOnClickListener(new OnAvatarClickListener(weakActivity.get(), items.get(position).getValue(R.string.K_FROM_DEVICE_ID)));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shared field set that lets onBindViewHolder fill both message kinds through one type.
     * LoadingViewHolder leaves every field null.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public ImageView mAvatarIV;
        public TextView mCommentTV;
        public TextView mCommentDetailsTV;
        public TextView mCommentCountTV;
        public RelativeLayout viewBackground;
        public LinearLayout viewForeground;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    class MyMessageViewHolder extends BaseViewHolder {

        public MyMessageViewHolder(View itemView) {
            super(itemView);

            mAvatarIV = (ImageView) itemView.findViewById(R.id.avatar_iv);
            mCommentTV = (TextView) itemView.findViewById(R.id.comment_tv);
            mCommentDetailsTV = (TextView) itemView.findViewById(R.id.comment_details_tv);
            mCommentCountTV =  (TextView) itemView.findViewById(R.id.comment_count_tv);
            viewBackground = itemView.findViewById(R.id.view_background);

            viewForeground = (LinearLayout) itemView.findViewById(R.id.view_foreground);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mCommentTV.getText();
        }
    }

    class OtherMessageViewHolder extends BaseViewHolder {

        public OtherMessageViewHolder(View itemView) {
            super(itemView);

            mAvatarIV = (ImageView) itemView.findViewById(R.id.avatar_iv);
            mCommentTV = (TextView) itemView.findViewById(R.id.comment_tv);
            mCommentDetailsTV = (TextView) itemView.findViewById(R.id.comment_details_tv);
            mCommentCountTV = (TextView) itemView.findViewById(R.id.comment_count_tv);
            viewBackground = itemView.findViewById(R.id.view_background);

            viewForeground = (LinearLayout) itemView.findViewById(R.id.view_foreground);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mCommentTV.getText();
        }
    }

    class LoadingViewHolder extends BaseViewHolder{

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    void setIsReplies(boolean isReplies){
        this.isReplies = isReplies;
    }

    /**
     * parentId and chatId are both read from the message's own id, so the replies screen loads the
     * chat keyed by this message. If that id is empty, nothing is opened.
     */
    private void showMessages(int position) {
        DataRow row = items.get(position);

        String parentId = row.getValue(R.string.K_ID);
        String userId = row.getValue(R.string.K_FROM_DEVICE_ID);
        String chatId = row.getValue(R.string.K_ID);
        String interlocutorId = row.getValue(R.string.K_INTERLOCUTOR_ID);

        if(!Utils.isEmpty(parentId)) {
            Intent intent = new Intent(App.get(), MessagesRepliesActivity.class);
            intent.putExtra("parentId", parentId);
            intent.putExtra("userId", userId);
            intent.putExtra("chatId", chatId);
            intent.putExtra("interlocutor_id", interlocutorId);
            weakActivity.get().startActivity(intent);
        }
    }
}
