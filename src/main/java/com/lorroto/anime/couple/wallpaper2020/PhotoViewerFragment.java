/*
 * One gallery page: newInstance packs path, title, caption and caption visibility into the
 * arguments, and onCreateView builds the page from them, loading the asset photo through Glide.
 * The arguments are the page's state: setCaptionsVisible rewrites the flag there, so a view made
 * later or after recreation reads the latest value. The CaptionHelper is held only in a field, so
 * a page the framework recreates falls back to the shared one.
 */
package com.lorroto.anime.couple.wallpaper2020;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of a gallery: the asset photo with its title and caption. The photo opens the screen's
 * context menu on a long press.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String PATH = "path";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    private CaptionHelper helper;

    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean captionsVisible, CaptionHelper helper) {
        Bundle args = new Bundle();
        args.putString(PATH, path);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.helper = helper;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (helper == null) {
            helper = CaptionHelper.from(getActivity());
        }
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        ImageView photo = view.findViewById(R.id.photo);
        Glide.with(getActivity()).load("file:///android_asset/" + args.getString(PATH)).into(photo);
        registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        TextView caption = view.findViewById(R.id.caption);
        caption.setText(args.getString(CAPTION));
        // No fade on creation: the page simply starts in the stored state.
        helper.show(caption, args.getBoolean(CAPTIONS_VISIBLE), false);
        return view;
    }

    /**
     * Kept in the arguments, so that a page whose view is made later, or that the framework
     * restores, shows the caption as last set.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // Needs the arguments bundle from newInstance; a fragment made another way has none.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
        if (getView() != null) {
            helper.show(getView().findViewById(R.id.caption), visible, animate);
        }
    }
}
