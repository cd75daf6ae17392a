/*
 * Shows a list of help entries fetched from a URL passed in the launching intent. onCreate reads
 * the URL and title from the "keybundle" extra, builds the action bar, then calls init to start
 * the request. On success, getData turns each HelpContent into a title/content map, and a
 * SimpleAdapter binds these maps to the two text views of each row. A failure hides the loader and
 * shows a toast.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dalrirel.android.overseasshopping.BaseActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.model.HelpModle;
import com.dalrirel.android.overseasshopping.mvp.model.HelpContent;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.android.overseasshopping.util.UActionBar;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpContentActivity extends BaseActivity {
    private String url;
    private String title;
    private HelpModle helpModle;
    private ListView helpList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_content);
        // Both values must be read before initActionBar and init, because the bar's title comes
        // from title and the request uses url.
        Bundle bundle = getIntent().getBundleExtra("keybundle");
        url=bundle.getString("URL");
        title=bundle.getString("title");
        Log.d("HelpContentActivity",url);
        initActionBar();
        init();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
        ImageView back = (ImageView) mUActionBar.getViewById(R.id.caction_back);
        back.setVisibility(View.VISIBLE);
        mUActionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    finish();
            }
        });
        mUActionBar.setTitle(title);
        mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);

    }

    private void init() {
        // Loading is shown before the request starts, so it stays visible until one of the two
        // callbacks runs.
        showLoading();
        helpList= (ListView) findViewById(R.id.help_content_list);
        helpModle=new HelpModle();
        helpModle.getContent(url, new IModelResponse<HelpContent>() {
            @Override
            public void onSuccess(HelpContent model, ArrayList<HelpContent> contents) {

                Log.d("HelpContentActivity",contents.toString());
                // The key array and the id array are matched by position: "title" fills help_title
                // and "content" fills help_content.
                SimpleAdapter adapter=new SimpleAdapter(HelpContentActivity.this,getData(contents),R.layout.help_content_item,new String[]{"title","content"},new int[]{R.id.help_title, R.id.help_content});
                helpList.setAdapter(adapter);
                // The loading indicator is hidden here, after the adapter has been set, or on error.
                hideLoading();
            }


            @Override
            public void onError(String msg) {
                hideLoading();
                MeasureToast.showToast("网络异常");
            }
        });
    }
    /**
     * Builds one map per entry, in list order, using the keys the adapter's from array expects; an
     * empty list yields no rows.
     */
    private List<Map<String, Object>> getData(ArrayList<HelpContent> list) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        Map<String, Object> item = new HashMap<String, Object>();
        for(HelpContent c:list){
            item.put("title", c.getTitle());
            item.put("content", c.getContent());
            items.add(item);
            // A fresh map is needed after each add because the list holds references; reusing one
            // map would make every row show the last entry. For entries A then B, items ends as
            // [{A}, {B}].
            item = new HashMap<String, Object>();
            // This logs the new, still empty map, not the row just added.
            Log.d("HelpContentActivity",item.toString());
        }
        return items;
    }

}
