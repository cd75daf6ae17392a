/*
 * Withdrawal screen. On creation it asks an AccountModel for the user's bank cards. With none, it
 * shows only the add-card image; otherwise it fills the card fields from the first card and then
 * fetches the account balance, which becomes both the amount hint and the upper limit. The add and
 * edit images open the edit screen with a card id in the bundle. Confirm checks the typed amount
 * against zero and the balance, sends the withdrawal for the shown card, and on success opens the
 * success screen and closes this one.
 */
package com.dalrirel.android.overseasshopping.mvp.view.extractmoney;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.extra.customviews.DEditText;
import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.avoscloud.leanchatconversation.util.MeasureTextUtil;
import com.extra.utils.PageChange;
import com.dalrirel.android.overseasshopping.BaseActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.model.AccountModel;
import com.dalrirel.android.overseasshopping.mvp.model.Account;
import com.dalrirel.android.overseasshopping.mvp.model.bank.BankAmount;
import com.dalrirel.android.overseasshopping.mvp.model.bank.BankCard;
import com.dalrirel.android.overseasshopping.mvp.model.bank.BankWrapper;
import com.dalrirel.android.overseasshopping.mvp.view.WithDrawEditActivity;
import com.dalrirel.android.overseasshopping.mvp.view.WithDrawSuccessActivity;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.interfaces.IModelResponseComplete;

import java.util.ArrayList;

public class ExtractPage extends BaseActivity implements View.OnClickListener{


    private ImageView mAddBackCardImage;
    private LinearLayout mBankCardLayout;
    private ImageView mEditBtn;


    private DalrirelTextView mBankNameView;
    private DalrirelTextView mBankAddressView;
    private DalrirelTextView mBankNumView;
    private DalrirelTextView mNameView;
    private DEditText mAmountView;

    /**
     * Written only by the balance callback and stays 0 until then. With 0, any positive amount
     * fails the balance check on confirm, so the request that reads bankCard is only sent after a
     * card and a positive balance have loaded.
     */
    private double mBalance = 0;

    private Button mSureBtn;

    /**
     * Used only for the withdrawal request; checkHasBankCard builds its own AccountModel for the
     * card and balance calls.
     */
    private AccountModel accountRequest = new AccountModel();

    /**
     * Bundle key read by the edit screen for the id of the card to edit.
     */
    public static final String KEY_BANK_CARD_ID = "KEY_BANK_CARD_ID";
    /**
     * Sent instead of a real id when the add image is tapped, marking a new card.
     */
    public static final int VALUE_WRONG_BANK_CARD_ID = -1;
    /**
     * The first card from the list answer. It stays null while that answer is pending, and also
     * when the user has no card.
     */
    private BankCard bankCard;


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.extract_page);
        initActionBar();
        initWidget();
        // Runs after initWidget because its callbacks write to the views found there.
        checkHasBankCard();

    }






    private void initWidget() {
        mAddBackCardImage = (ImageView) findViewById(R.id.addBankCardImage);
        mAddBackCardImage.setOnClickListener(this);
        mBankCardLayout = (LinearLayout) findViewById(R.id.bankCardLayout);
         mEditBtn = (ImageView) findViewById(R.id.bankEdit);
        mEditBtn.setOnClickListener(this);

        mBankNameView = (DalrirelTextView) findViewById(R.id.bankName);
        mBankAddressView = (DalrirelTextView) findViewById(R.id.bankAdress);
        mBankNumView = (DalrirelTextView) findViewById(R.id.bankCardNum);
        mNameView = (DalrirelTextView) findViewById(R.id.bankUserName);

        mAmountView = (DEditText) findViewById(R.id.amountView);

        mSureBtn = (Button) findViewById(R.id.sure);
        mSureBtn.setOnClickListener(this);

    }

    @Override protected void initActionBar() {
        super.initActionBar();
        ImageView backView = (ImageView) mUActionBar.getViewById(R.id.caction_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        mUActionBar.setTitle("提现");
        mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);
    }

    @Override public void onClick(View v) {
        Bundle data = null;
        switch (v.getId()){
            case R.id.caction_back:
                finish();
                break;
            case R.id.addBankCardImage:
                data = new Bundle();
                data.putInt(KEY_BANK_CARD_ID, VALUE_WRONG_BANK_CARD_ID);
                PageChange.changeActivity(this,data,WithDrawEditActivity.class);
                break;
            case R.id.bankEdit:
                data = new Bundle();
                // Sends the id of the card on show; bankCard is only set once the list answer held
                // at least one card.
                data.putInt(KEY_BANK_CARD_ID,bankCard.getId());
                PageChange.changeActivity(this,data,WithDrawEditActivity.class);
                break;
            case R.id.sure:
                final String amount = mAmountView.getText();
                // The amount is parsed only after isValidText passes. Example with a balance of
                // 120.5: "0" or "-3" gives the minimum-amount toast, "200" gives the balance
                // toast, and "50" is sent.
                if(!MeasureTextUtil.isValidText(amount) || Double.valueOf(amount) <= 0){
                    MeasureToast.showToast("提现金额需大于等于" + 0.01 + "元");
                }
                else if(Double.valueOf(amount) > mBalance){
                    MeasureToast.showToast("提现金额需小于等于账户余额");
                }
                else {
                    // Both callbacks hide this indicator, so it never outlives the request.
                    showHandleLoading();
                    // The amount goes to the model as the typed text, not as the parsed double.
                    accountRequest.extractCashes(amount, bankCard.getId(),
                        new IModelResponseComplete<BankAmount>() {
                            @Override public void onSuccess(BankAmount model, ArrayList<BankAmount> list,String jsonString) {
                                hideHandleLoading();
                                PageChange.changeActivity(ExtractPage.this,null,WithDrawSuccessActivity.class);
                                // Finishing after opening the success screen means back from there
                                // does not return to this form.
                                ExtractPage.this.finish();


                            }

                            @Override
                            public void onError(String errorMessage, String errorString) {
                                hideHandleLoading();
                                MeasureToast.showToast("网络错误");
                            }
                        });
                }

                break;
            default:
                break;
        }
    }


    /**
     * Chains two requests. The balance is fetched only after the list shows a card, and every end
     * of the chain (no card, balance answer, either error) hides the loading view.
     */
    private void checkHasBankCard(){

        final AccountModel accountModel = new AccountModel();
        accountModel.loadBankCardIndex(new IModelResponseComplete<BankWrapper>() {
            @Override public void onSuccess(BankWrapper model, ArrayList<BankWrapper> list,String jsonString) {
                // With no card the balance is never fetched, so mBalance stays 0.
                if(model.getCount() <= 0){
                    mAddBackCardImage.setVisibility(View.VISIBLE);
                    mBankCardLayout.setVisibility(View.GONE);
                    hideLoading();
                }
                else {

                    // Only the first card in the list is shown and used for edits and withdrawals.
                    bankCard = model.getBank_cards().get(0);

                    mAddBackCardImage.setVisibility(View.GONE);
                    mBankCardLayout.setVisibility(View.VISIBLE);

                    mBankNameView.setText(bankCard.getBank_name());
                    // The state and city names are joined with no separator.
                    mBankAddressView.setText(bankCard.getState().getName() + bankCard.getCity().getName());
                    String num = bankCard.getCard_number();
                    mBankNumView.setText(MeasureTextUtil.getFormatBankNum(num));
                    mNameView.setText(bankCard.getUsername());

                    // The same AccountModel that answered the list call also fetches the balance.
                    accountModel.fetchAccount(new IModelResponseComplete<Account>() {
                        @Override public void onSuccess(Account model, ArrayList<Account> list,String jsonString) {
                            mBalance = model.getBalance();
                            mAmountView.setHint("当前余额" + mBalance + "元");
                            // Loading is hidden once both requests have answered.
                            hideLoading();
                        }

                        @Override
                        public void onError(String errorMessage, String errorString) {
                            MeasureToast.showToast("网络错误");
                            hideLoading();
                        }
                    });



                }
            }

            @Override
            public void onError(String errorMessage, String errorString) {
                MeasureToast.showToast("网络错误");
                hideLoading();
            }
        });
    }
}
