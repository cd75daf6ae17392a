/*
 * Collects logistics entries, each a company name and a tracking number, and sends them for every
 * shipment passed in through the intent. The list starts with one blank entry and can grow to
 * three. The add button is hidden at three and shown again when a deletion leaves fewer.
 * Confirming requires every entry to be complete, then builds one request per shipment in a
 * MultiRequestManager, each sending the full entry list. The manager's ready callback either
 * reports a network error or saves the company names to shared preferences and closes with
 * RESULT_OK; getLocalCompanName reads those names back.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrirel.android.overseasshopping.BaseActivity;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.adapter.ShipmentAdapter;
import com.dalrirel.android.overseasshopping.model.ShipmentModel;
import com.dalrirel.android.overseasshopping.mvp.model.Shipment;
import com.dalrirel.android.overseasshopping.mvp.model.ShipmentItem;
import com.dalrirel.interfaces.IModelResponse;
import com.dalrirel.network.MultiRequest;
import com.dalrirel.network.MultiRequestCommon;
import com.dalrirel.network.MultiRequestManager;
import com.dalrirel.utils.Log;
import com.dalrirel.utils.Util;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public class ShipmentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which callers pass the ArrayList of Shipment objects to ship.
     */
    public static final String P_SHIPMENTS = "shipment_id";
    /**
     * Preferences file name; the next constant is the key of the company-name string set stored in
     * that file.
     */
    private static final String S_COMPANY_NAME = "company_name";
    private static final String S_K_COMPANY_NAME = "company_names";
    final String TAG = "ShipmentActivity";
    ShipmentAdapter mAdapter;
    View mBack;
    ArrayList<ShipmentItem> mList;
    ListView mListView;
    TextView mSendBtn;
    ShipmentModel mModel;
    TextView mAddShipmentBtn;
    MultiRequestManager mMultiRequestManager;
    private ArrayList<Shipment> mShipments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipment);
        initActionBar();
        initMultiRequestManager();
        // The extra is cast to ArrayList<Shipment>. A missing extra becomes an empty list, so
        // later loops see no shipments.
        mShipments = (ArrayList<Shipment>) getIntent().getSerializableExtra(P_SHIPMENTS);
        if (mShipments == null) {
            mShipments = new ArrayList<>();
        }

        mUActionBar.setTitle("填写发货信息");

        mBack = mUActionBar.getViewById(R.id.caction_back);
        mBack.setVisibility(View.VISIBLE);
        mUActionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSendBtn = (TextView) mUActionBar.getViewById(R.id.caction_right_textbtn);

        mListView = (ListView) findViewById(R.id.shipment_list);

        mAddShipmentBtn = (TextView) findViewById(R.id.add_shipment);

        mSendBtn.setText("确认发货");
        mSendBtn.setVisibility(View.VISIBLE);
        mSendBtn.setOnClickListener(this);
        mModel = new ShipmentModel();
        // mList is handed to the adapter, and both the send check and the ship calls read the same
        // ShipmentItem objects.
        mList = new ArrayList();
        mList.add(new ShipmentItem());
        mAdapter = new ShipmentAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        mAddShipmentBtn.setOnClickListener(this);

        mAdapter.setOnShipmentDeleteListener(new ShipmentAdapter.OnShipmentDelete() {
            @Override
            public void onDelete(int currentCount) {
                // A deletion that leaves fewer than three entries brings the add button back,
                // matching the hide at three in onClick; deleting one of three leaves 2 and shows
                // the button.
                if (currentCount < 3) {
                    mAddShipmentBtn.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initMultiRequestManager() {
        mMultiRequestManager = new MultiRequestManager();
        mMultiRequestManager.setOnReadyHandler(new MultiRequestManager.IOnReady() {
            @Override
            public void onReady(int id, MultiRequest.RequestState requestState) {
                // Runs once the manager reports ready. A failed request leaves the screen open
                // for another try; otherwise company names are saved and RESULT_OK is returned.
                if (requestState == MultiRequest.RequestState.ERROR) {
                    hideHandleLoading();
                    Util.toast(ShipmentActivity.this, "网络异常");
                    return;
                }
                saveCompanyNameToLocal(mList);
                hideHandleLoading();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void postMultiRequest(ArrayList<Shipment> shipments) {
        // Clearing drops requests from any earlier attempt, so a retry after a network error
        // starts with only this round's requests.
        mMultiRequestManager.clear();
        // one request per shipment; all are attached before any is sent
        for (Object o : shipments) {
            // The per-request callbacks are empty; the outcome is handled in the manager's
            // onReady.
            MultiRequestCommon request = new MultiRequestCommon(new IModelResponse() {
                @Override
                public void onSuccess(Object model, ArrayList list) {

                }

                @Override
                public void onError(String msg) {

                }
            });
            mMultiRequestManager.attach(request);
        }

        for (Object o : mMultiRequestManager.getRequests()) {
            // indexOf gives each request's position in the manager's list, which selects the
            // shipment at the same position. With two shipments, the first request ships
            // shipments.get(0).getId() and the second shipments.get(1).getId().
            int i = mMultiRequestManager.getRequests().indexOf(o);
            MultiRequestCommon request = (MultiRequestCommon) o;
            // Every shipment is sent with the same full mList, the store id from the user manager,
            // and its own request for the manager to track.
            mModel.ship(BaseApplication.getmUserManager().getStoreId(), shipments.get(i).getId(), mList, request);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_shipment:
                if (mList == null || mAdapter == null) {
                    Log.e(TAG, " Error, List or Adapter is null");
                    return;
                }
                mList.add(new ShipmentItem());
                mAdapter.notifyDataSetChanged();
                // At size 3 the add button is hidden, so the list cannot grow past three through
                // this button.
                if(mList.size()>=3){
                    mAddShipmentBtn.setVisibility(View.GONE);
                }
                break;
            case R.id.caction_right_textbtn:
                boolean hasEmpty = false;
                // A single entry missing either its company name or its tracking number blocks
                // sending.
                for (ShipmentItem item : mList) {
                    if (Util.isEmpty(item.getCompanyName()) || Util.isEmpty(item.getTracking())) {
                        hasEmpty = true;
                    }
                }
                if (hasEmpty) {
                    Util.toast(this, "请将物流信息填写完整");
                } else {
                    // The loading indicator is hidden only in the manager's ready callback, on
                    // both its error and success paths.
                    showHandleLoading();
                    postMultiRequest(mShipments);
                }
                break;
        }
    }

    private void saveCompanyNameToLocal(ArrayList<ShipmentItem> list) {
        SharedPreferences sp = getSharedPreferences(S_COMPANY_NAME, MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();
        // The saved set is copied into a new TreeSet because the set returned by getStringSet must
        // not be modified; the copy is then written back.
        Set<String> names = new TreeSet<String>(sp.getStringSet(S_K_COMPANY_NAME, new TreeSet<String>()));
        // Duplicates are stored once: with saved {A, B} and entries B and C, the set becomes {A,
        // B, C}.
        for (ShipmentItem item : list) {
            if (!names.contains(item.getCompanyName())) {
                names.add(item.getCompanyName());
            }
        }
        editor.putStringSet(S_K_COMPANY_NAME, names);
        // commit writes synchronously, before onReady goes on to finish the screen.
        editor.commit();
    }

    /**
     * Returns the saved company names as a list in the stored set's iteration order. When nothing
     * has been saved, the empty TreeSet default comes back and the list is empty.
     */
    public static ArrayList<String> getLocalCompanName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(S_COMPANY_NAME, MODE_MULTI_PROCESS);
        Set<String> saved = new TreeSet<>();
        saved = sp.getStringSet(S_K_COMPANY_NAME, saved);
        ArrayList<String> names = new ArrayList<>();
        for (String name : saved) {
            names.add(name);
        }
        return names;
    }
}
