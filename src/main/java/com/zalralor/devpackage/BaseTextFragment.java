/*
 * Fragment that shows one text string from its arguments on a themed background and can shift the
 * host activity's media player up or down.
 */
package com.zalralor.devpackage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.music.CatchMediaPlayer;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;

public class BaseTextFragment extends Fragment implements CatchMediaPlayer {

    public static final String DATA = "data";

    /**
     * Storing the text in the arguments bundle lets onCreateView read it back when the system
     * recreates the fragment.
     */
    public static BaseTextFragment newInstance(String data) {
        Bundle bundle = new Bundle();
        bundle.putString(DATA, data);
        BaseTextFragment fragment = new BaseTextFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_text, container, false);

        rootView.setBackgroundColor(
                ThemeManager.get().getColor(R.string.K_CONTENT_BG_COLOR));

        TextView textView = (TextView) rootView.findViewById(R.id.text);
        ViewBuilder.titleText(textView, getArguments().getString(DATA));

        return rootView;
    }

    @Override
    public void catchUpMediaPlayer(Boolean show) {
        // The media player is looked up in the hosting activity's content view, not in this
        // fragment's own views.
        View content = getActivity().findViewById(android.R.id.content);

        ViewGroup rootView = (ViewGroup) content.findViewById(R.id.root_view);
        // If either the root view or the media player is absent the call does nothing.
        if (rootView == null)
            return;
        MediaPlayerLayout mediaPlayerLayout = (MediaPlayerLayout) rootView.findViewById(R.id.media_player);
        if (mediaPlayerLayout == null)
            return;

        ViewGroup.LayoutParams params = mediaPlayerLayout.getLayoutParams();
        // Only the bottom margin is set: Utils.pix(50) when show is true, Utils.pix(0) otherwise;
        // left, top and right are reset to 0, and layout params without margins are left
        // unchanged.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(
                    0, 0, 0, show ? Utils.pix(50) : Utils.pix(0));
        }
    }
}
