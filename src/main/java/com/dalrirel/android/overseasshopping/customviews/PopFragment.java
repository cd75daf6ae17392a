/*
 * A dialog that lists delivery tags and reports the one the user taps. newInstance copies the tags
 * into the fragment's arguments, onCreateView reads them back into an ArrayAdapter on the list,
 * and a tap hands the tag text and its position to the listener before dismissing. The listener is
 * a plain field, so setOnItemSelectListener must be called before any item can be tapped.
 */
package com.dalrirel.android.overseasshopping.customviews;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalrirel.android.overseasshopping.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing the delivery tags; a tap reports the tag and closes the dialog.
 */
public class PopFragment extends DialogFragment {
    /**
     * Key of the tag list in the arguments bundle, which the framework keeps when the fragment is
     * recreated.
     */
    private static final String KEY_TAGS = "tags";
    /**
     * Not stored in the arguments, so a recreated dialog has no listener until one is set again.
     */
    private OnItemSelectListener mListener;

    public static PopFragment newInstance(List<String> tags) {
        PopFragment fragment = new PopFragment();
        Bundle args = new Bundle();
        // Copied into a new ArrayList because putStringArrayList takes an ArrayList; a null tags
        // list throws here.
        args.putStringArrayList(KEY_TAGS, new ArrayList<String>(tags));
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Asked for while the view is created, before the dialog shows any content, so the window
        // has no title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_pop, container, false);
        final ArrayList<String> tags = getArguments().getStringArrayList(KEY_TAGS);
        ListView list = (ListView) view.findViewById(R.id.popwindow_list);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.delivery_item, R.id.delivery_text, tags));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same tags list the adapter draws from, so
                // tags.get(position) is the text of the tapped row.
                mListener.onItemSelected(tags.get(position), position);
                dismiss();
            }
        });
        return view;
    }

    public interface OnItemSelectListener {
        void onItemSelected(String selectItem, int position);
    }
}
