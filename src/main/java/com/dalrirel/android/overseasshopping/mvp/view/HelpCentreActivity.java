/*
 * Loads the help topics through HelpModle, keeps the returned Help objects in mHelps and shows
 * only their titles in the list. A tapped row's position indexes back into mHelps to find the URL
 * and title that are bundled for HelpContentActivity. The loading indicator shown before the
 * request is hidden once the titles are in the list.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalrirel.android.overseasshopping.BaseActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.model.HelpModle;
import com.dalrirel.android.overseasshopping.mvp.model.Help;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.utils.Log;
import com.extra.utils.PageChange;

import java.util.ArrayList;

/**
 * The help topics; a tap opens the topic's page.
 */
public class HelpCentreActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Replaced by the model's list on success; its order matches the adapter rows, which
     * onItemClick relies on. Until then the list has no adapter and so no rows to tap.
     */
    private ArrayList<Help> mHelps = new ArrayList<Help>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initActionBar();
        initBackActionBar("帮助中心");

        final ListView list = (ListView) findViewById(R.id.help_list);
        list.setOnItemClickListener(this);
        showLoading();
        // The answer arrives later through this callback; the list is final so the anonymous class
        // can set its adapter.
        new HelpModle().show(new IModelResponse<Help>() {
            @Override
            public void onSuccess(Help model, ArrayList<Help> helps) {
                mHelps = helps;
                ArrayList<String> titles = new ArrayList<String>();
                for (Help help : helps) {
                    titles.add(help.getTitle());
                }
                list.setAdapter(new ArrayAdapter<String>(HelpCentreActivity.this, R.layout.help_item, R.id.help_title, titles));
                hideLoading();
            }

            @Override
            public void onError(String message) {
                Log.e("HelpCentreActivity", message);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The position is valid for mHelps because the adapter's titles were built from that same
        // list in the same order; the keys "URL" and "title" are what the bundle carries.
        bundle.putString("URL", mHelps.get(position).getUrl());
        bundle.putString("title", mHelps.get(position).getTitle());
        PageChange.changeActivity(this, bundle, HelpContentActivity.class);
    }
}
