/*
 * Lets a seller edit an existing product and send only the parts that changed to the server.
 * changeToThis puts the product in PhotoUploadHelper's static slot before the screen opens, and
 * the field initializers and onCreate read it from there. onCreate fills the inherited form
 * controls and wires text listeners that record edits in the str* fields and in the product
 * objects. forResult records name, description and category picks in the same way. publish
 * compares those recorded edits, the photo list and the size/stock rows with the original data,
 * then sends separate presenter or VariantRequest calls for the product, each property, each new
 * photo, the master stock and each variant, and closes at once when nothing changed.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.extra.customviews.DEditText;
import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.avoscloud.leanchatconversation.util.MeasureTextUtil;
import com.extra.utils.PageChange;
import com.dalrirel.android.overseasshopping.BaseApplication;
import com.dalrirel.android.overseasshopping.MainActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.model.VariantRequest;
import com.dalrirel.android.overseasshopping.mvp.model.Images;
import com.dalrirel.android.overseasshopping.mvp.model.Product;
import com.dalrirel.android.overseasshopping.mvp.model.Product_properties;
import com.dalrirel.android.overseasshopping.mvp.model.Variant;
import com.dalrirel.android.overseasshopping.mvp.model.extra.ProductDimen;
import com.dalrirel.android.overseasshopping.mvp.presenter.FragmentProductPresenter;
import com.dalrirel.android.overseasshopping.util.ImageHelper;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.android.overseasshopping.util.PhotoUploadHelper;
import com.dalrirel.interfaces.IModelResponseComplete;
import com.dalrirel.network.VolleyParams;
import com.dalrirel.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 编辑商品
 */

public class ProductEditActivity extends PhotoPublishActivity {
    DalrirelTextView mTitle;
    /**
     * Full URLs of the photos the product already has on the server; publish removes these from
     * the working photo list so only newly added photos are uploaded.
     */
    ArrayList<String> mStringList = new ArrayList<>();
    /**
     * Read once when the activity object is constructed, so changeToThis must store the product
     * before the screen is launched.
     */
    Product mProductData = PhotoUploadHelper.getProductData();
    /**
     * Store id captured at construction and reused for every property, image and stock request
     * sent from publish.
     */
    int mStoreId = BaseApplication.getmUserManager().getStoreId();
    /**
     * Refilled in publish from the inherited size adapter; an empty list means the product is
     * edited as a single item with master stock.
     */
    ArrayList<ProductDimen> mDimenData = new ArrayList<>();  //规格数据集合
    /**
     * Sends variant create and update calls directly; each success callback then asks the
     * presenter to update that variant's stock.
     */
    VariantRequest variantRequest = new VariantRequest() ;
    /**
     * Clears the slot and then stores the product in PhotoUploadHelper before starting the screen,
     * because the new instance's field initializers and onCreate read the product from there.
     */
    public static void changeToThis(Context context, Product productData) {
        PhotoUploadHelper.setProductData(null);
        PhotoUploadHelper.setProductData(productData);
        PageChange.changeActivity(context, null, ProductEditActivity.class, -1);
    }

    /**
     * Only forwards to the parent; the shown code never reads the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Work on the handed-over product is split around super.onCreate. Image URLs and size rows are
     * prepared before it, so they exist when the parent's setup runs. The controls are filled
     * after it, once the parent has created them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**
         * 利用父类初始化很多控件
         */
        List<Images> listImages = PhotoUploadHelper.getProductData().getMaster().getImages();
        // Rebuilt on every onCreate from the product's server images, so the list always matches
        // the original photos even if the activity is created again.
        mStringList.clear();
        for (int i = 0; i < listImages.size(); i++) {
            mStringList.add(ImageHelper.getFullUrl(listImages.get(i).getOriginal_url()));   //转换为完整的url路径

        }

        // Seeds the working photo list with the server photos only when that list is empty. When
        // the editor is reopened after a photo is taken, the list already holds the originals plus
        // the new path and must not receive the originals a second time.
        if (PhotoUploadHelper.getImageSdUrl().size() < 1) {
            PhotoUploadHelper.getImageSdUrl().addAll(mStringList);
        }

        // A null or empty variant list means the product has no separate sizes.
        final ArrayList<Variant> variants = (ArrayList<Variant>) PhotoUploadHelper.getProductData().getVariants();

//        将规格数据添加到adapter的数据集合中
        if (variants != null && variants.size()>0) {
            // Each variant becomes one row. Only its first stock item (count and backorderable)
            // and its first option value (the size label) are read, so every variant needs at
            // least one of each. The variant id is kept so publish can tell existing rows from new
            // ones, which carry -1.
            for (int i = 0; i < variants.size(); i++) {
                ProductDimen dimen = new ProductDimen();
                dimen.setCount(variants.get(i).getStock_items().get(0).getCount_on_hand());
                dimen.setDimen(variants.get(i).getOption_values().get(0).getPresentation());
                dimen.setIsPresell(variants.get(i).getStock_items().get(0).isBackorderable());
                dimen.setVariantId(variants.get(i).getId());
                mData.add(dimen);
            }

        }

        super.onCreate(savedInstanceState);

        /**
         * 自定义ActionBar
         */
        mTitle = (DalrirelTextView) findViewById(R.id.title);
        mTitle.setText("编辑商品");

//        需要传入那些数据
        mTextName.setText(PhotoUploadHelper.getProductData().getName());
        if (MeasureTextUtil.isValidText(PhotoUploadHelper.getProductData().getDescription())) {
            mTextDescription.setText(PhotoUploadHelper.getProductData().getDescription());
        }
        // The category shown is the first classification's taxon name; the size check and the
        // taxon null check cover products that have no category.
        if (PhotoUploadHelper.getProductData().getClassifications().size() > 0 && PhotoUploadHelper.getProductData().getClassifications().get(0).getTaxon() != null
            && MeasureTextUtil.isValidText(PhotoUploadHelper.getProductData().getClassifications().get(0).getTaxon().getName())) {
            mTextCategory.setText(PhotoUploadHelper.getProductData().getClassifications().get(0).getTaxon().getName());
        }

        if(MeasureTextUtil.isValidText(PhotoUploadHelper.getProductData().getPrice())) {
            mEditPrice.setText(PhotoUploadHelper.getProductData().getPrice());
        }

        // Any price edit sets strPrice, and publish treats that as a price change for the product
        // and for every existing variant row.
        mEditPrice.setOnTextChangeListner(new DEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                strPrice = text;
                mProductData.setPrice(text);
            }
        });

        // With sizes, stock and presell belong to each variant row, so the master count and
        // presell controls are hidden. Without sizes, those controls are filled from the master's
        // first stock item, and publish later compares against those same values.
        if (variants != null && variants.size()>0) {  //不为空
            hideDimensions();  //  不显示库存信息

        } else {  //为空
//            初始有一个规格
            mEditCount.setText(""+mProductData.getMaster().getStock_items().get(0).getCount_on_hand());
            if (mProductData.getMaster().getStock_items().get(0).isBackorderable()) {  //预售状态
                mToggle.toggleOn();
            } else {  //普通状态
                mToggle.toggleOff();
            }
        }

//        属性
        final ArrayList<Product_properties> product_properties = (ArrayList<Product_properties>) PhotoUploadHelper.getProductData().getProduct_properties();

        // Properties are matched by their Chinese names, and a property with any other name is
        // kept but not shown. clickProperty runs only when at least one property exists.
        if (product_properties != null && product_properties.size() > 0) {
            clickProperty();
            for (Product_properties p : product_properties) {
                if ("产地".equals(p.getProperty_name())) {
                    mAreaEdit.setText(p.getValue());
                }
                if ("材质".equals(p.getProperty_name())) {
                    mMaterialEdit.setText(p.getValue());
                }
                if ("送达时间".equals(p.getProperty_name())) {
                    mreachTimeEdit.setText(p.getValue());
                }
            }
        }

        // Writes the new text into the matching property object in the list captured above and
        // into strArea. publish sends strArea whenever it holds valid text, updating the matching
        // property or creating it.
        mAreaEdit.setOnTextChangeListner(new DEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // These writes change the Product_properties objects held by the shared product.
                if (product_properties != null && product_properties.size() > 0) {
                    for (Product_properties property : product_properties) {
                        if (property.getProperty_name().equals("产地")) {
                            property.setValue(text);
                        }
                    }
                }
                strArea = text;
            }
        });

        // Same pattern as the origin listener, for the 材质 property and strMaterial.
        mMaterialEdit.setOnTextChangeListner(new DEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                if (product_properties != null && product_properties.size() > 0) {
                    for (Product_properties property : product_properties) {
                        if (property.getProperty_name().equals("材质")) {
                            property.setValue(text);
                        }
                    }
                }
                strMaterial = text;
            }
        });

        // Same pattern again, for the 送达时间 property and strReachTime.
        mreachTimeEdit.setOnTextChangeListner(new DEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                if (product_properties != null && product_properties.size() > 0) {
                    for (Product_properties property : product_properties) {
                        if (property.getProperty_name().equals("送达时间")) {
                            property.setValue(text);
                        }
                    }
                }
                strReachTime = text;
            }
        });
    }

    /**
     * Each is set only when the user edits the matching field; null means unchanged, so publish
     * sends no value for that field.
     */
    String strName;
    String strDescription;
    String strCategory;
    String strPrice;
    String strArea;
    String strMaterial;
    String strReachTime;

    /**
     * Sends each kind of change as its own request and records in a flag whether it sent one. The
     * flags only decide the final exit when nothing was sent; the results of the requests are not
     * handled in this method.
     */
    @Override
    public void publish() {
        /**
         * 商品被编辑后，需要更新的信息
         */
        boolean hasChangeProduct = false;
        boolean hasChangeArea = false;
        boolean hasChangeMaterial = false;
        boolean hasChangeReachTime = false;
        boolean hasCreatePhoto = false;
        boolean hasChangeStock = false;
        boolean hasCreateVariant = false;
        boolean hasChangeVariant = false;
        // hasArea, hasMateral and hasReachTime record whether a matching property was found, which
        // decides between update and create.
        boolean hasArea = false;   // 判断是否有area的属性 （通过修改还是通过创建）
        boolean hasMateral = false;
        boolean hasReachTime = false;

        // Holds only the changed product fields, so an empty map means the product itself needs no
        // update.
        VolleyParams paramProduct = new VolleyParams();
        if (MeasureTextUtil.isValidText(strName)) {
            paramProduct.put("product[name]", strName);
        }
        if (MeasureTextUtil.isValidText(strDescription)) {
            paramProduct.put("product[description]", strDescription);
        }
        if (MeasureTextUtil.isValidText(strCategory)) {
            // strCategory only gates this entry; the value sent is mCategoryId, not the category
            // name.
            paramProduct.put("product[taxon_ids][]", "" + mCategoryId);
        }
        if (MeasureTextUtil.isValidText(strPrice)) {
            paramProduct.put("product[price]", strPrice);
        }

        if (paramProduct.size() > 0) {
            hasChangeProduct = true;
            paramProduct.put("store_id", "" + BaseApplication.getmUserManager().getStoreId());
            if (!mProductData.is_available()) {
                // 下架商品需要传show_unavailable=1
                paramProduct.put("show_unavailable", "1");
            }

            mPresenter.updateProduct(mProductData.getId(), paramProduct);
        }

        // Each property map is filled only when its text is valid, so size() > 0 below means that
        // property was edited.
        Map<String , String> areaParams = new HashMap<>();
        if (MeasureTextUtil.isValidText(strArea)) {
            areaParams.put("product_property[property_name]", "产地");
            areaParams.put("product_property[value]", strArea);
        }

        Map<String , String> materialParams = new HashMap<>();
        if (MeasureTextUtil.isValidText(strMaterial)) {
            materialParams.put("product_property[property_name]", "材质");
            materialParams.put("product_property[value]", strMaterial);
        }

        Map<String , String> reachTimeParams = new HashMap<>();
        if (MeasureTextUtil.isValidText(strReachTime)) {
            reachTimeParams.put("product_property[property_name]", "送达时间");
            reachTimeParams.put("product_property[value]", strReachTime);
        }


        if (areaParams.size() > 0) {  //产地数据发生变化
            hasChangeArea = true;
            if(!mProductData.is_available()){
                areaParams.put("show_unavailable", "1");
            }
            // Looks up an existing 产地 property by name so it can be updated by id. When none
            // matches, or the product has no properties, the property is created instead. Example:
            // properties [材质] plus new origin text gives no match, so hasArea stays false and
            // createProperties is called.
            if ( mProductData.getProduct_properties() != null && mProductData.getProduct_properties().size() > 0) {  //已有属性
                for (Product_properties product_properties : mProductData.getProduct_properties()) {
                    if (product_properties.getProperty_name().equals("产地")) {
                        mPresenter.updatePropertis(mProductData.getId(), mStoreId , product_properties.getId(), areaParams);
                        hasArea = true;
                        break;
                    }
                }
                if (!hasArea) {
                    mPresenter.createProperties(mProductData.getId(), mStoreId , areaParams);
                }
            } else {  // 没有任何属性
                mPresenter.createProperties(mProductData.getId(), mStoreId , areaParams);
            }

        }

        // Same update-or-create choice as for the origin, here for 材质.
        if (materialParams.size() > 0) {  //材质数据发生变化
            hasChangeMaterial = true;
            if(!mProductData.is_available()){
                materialParams.put("show_unavailable", "1");
            }

            if (mProductData.getProduct_properties() != null && mProductData.getProduct_properties().size() > 0) {  //已有属性
                for (Product_properties product_properties : mProductData.getProduct_properties()) {
                    if (product_properties.getProperty_name().equals("材质")) {
                        mPresenter.updatePropertis(mProductData.getId(), mStoreId , product_properties.getId(), materialParams);
                        hasMateral = true;
                        break;
                    }
                }

                if (!hasMateral) {
                    mPresenter.createProperties(mProductData.getId(), mStoreId , materialParams);
                }

            } else {
                mPresenter.createProperties(mProductData.getId(), mStoreId , materialParams);
            }
        }

        // Same update-or-create choice again, here for 送达时间.
        if ( reachTimeParams.size() > 0) {  //送达时间数据发生变化

            hasChangeReachTime = true;
            if(!mProductData.is_available()){
                reachTimeParams.put("show_unavailable", "1");
            }
            if ( mProductData.getProduct_properties() != null && mProductData.getProduct_properties().size() > 0) {  //已有属性
                for (Product_properties product_properties : mProductData.getProduct_properties()) {
                    if (product_properties.getProperty_name().equals("送达时间")) {
                        mPresenter.updatePropertis(mProductData.getId(), mStoreId , product_properties.getId(), reachTimeParams);
                        hasReachTime = true;
                        break;
                    }
                }
                if (!hasReachTime) {
                    mPresenter.createProperties(mProductData.getId(), mStoreId , reachTimeParams);
                }
            } else {  // 没有任何属性
                mPresenter.createProperties(mProductData.getId(), mStoreId , reachTimeParams);
            }
        }

        /**
         * 获取编辑完的照片地址集合
         * 去除原始照片的路径
         */
        List<String> tempList = new ArrayList<>();
        // Copied so that removing entries here leaves the shared working list unchanged.
        tempList.addAll(PhotoUploadHelper.getImageSdUrl());
        // The first entry, the cover, is dropped before the new-photo check when the product had
        // photos on the server: it is one of them, or a new cover already sent in its place.
        // Otherwise every entry is a new photo.
        if (mStringList.size() > 0) {
            tempList.remove(0);
        }
        /***
         *
         * 只上传新增的照片
         */
        if (tempList.removeAll(mStringList) || tempList.size() >0) {
            // Example: server photos [A, B] and working list [A, B, C]. Dropping the first entry
            // gives [B, C], removing the server URLs leaves [C], and only C is uploaded. Each
            // photo is sent with the product's availability flag.
            if (tempList!=null && tempList.size()>0) {
                hasCreatePhoto = true;

                for (String url : tempList) {
                    mPresenter.createImage(mProductData.getId(), mStoreId , mProductData.is_available(), url);
                }
            }
        }

        /**
         *  在没有多个规格的情况下（数据集合为空），需要更改主商品的库存以及是否是预售状态
         */
        mDimenData = mDimenAdapter.getProductDimenList();
        // With no size rows, the master's first stock item is compared with the count text and the
        // presell toggle. Example: original count 5, text "5" and the toggle unchanged sends
        // nothing; text "7" calls updateStock with 7. Text that is not an integer is sent as 0.
        if (mDimenData.size() < 1) {

            int originCount = mProductData.getMaster().getStock_items().get(0).getCount_on_hand();
            isPresell = mToggle.getToggleState();

            String stock = mEditCount.getText();

            if (!stock.equals(""+originCount)  || isPresell != mProductData.getMaster().getStock_items().get(0).isBackorderable()) { // 库存发生变化，预售情况发生变化

                hasChangeStock = true ;

                if(!MeasureTextUtil.canTransformInt(stock)){
                    stock = "0";
                }
                mPresenter.updateStock(mStoreId, mProductData.getMaster().getStock_items().get(0).getStock_location_id(),
                        mProductData.getMaster().getStock_items().get(0).getId(),Integer.valueOf(stock), isPresell);

            }
        }

        /**
         *  有多个规格的情况下（集合有值），需要创建新规格、更新已有规格的信息
         */
        else {  //数据集合有值

            List<Variant> variants = mProductData.getVariants();

            // Each row is handled on its own. Rows with id -1 are created. Other rows are updated
            // only if they differ from the variant with the same id, and a row whose id matches no
            // variant sends nothing.
            for (ProductDimen productDimen : mDimenData) {   // 遍历本地集合
                if (productDimen.getVariantId() == -1) {  // 没有变量Id  = 新规格

                    /*
                    *    创建新规格首先向server发起创建请求创建成功接着更新库存
                    *    1.创建规格
                    *    2.更新库存
                     */

                    hasCreateVariant = true ;

                    // The stock for a new size can only be set after the server returns the
                    // created variant, because the stock item id and location come from that
                    // response; the row's count and presell are then applied. onError is empty, so
                    // a failed create sends no stock update.
                    variantRequest.create(mProductData.getId(), productDimen.getDimen(), mEditPrice.getText(), new IModelResponseComplete<Variant>() {
                        @Override
                        public void onSuccess(Variant model, ArrayList<Variant> list, String serverMessage) {
//                            创建成功的回调
                            mPresenter.updateStock(mStoreId, model.getStock_items().get(0).getStock_location_id(),
                                    model.getStock_items().get(0).getId(),productDimen.getCount(), productDimen.isPresell());

                        }

                        @Override
                        public void onError(String msg, String serverMessage) {

                        }
                    });

                } else {    // 有变量Id
                    for (Variant v : variants) {
                        if (v.getId() == productDimen.getVariantId()) {
                            // Any of these triggers an update: a different size label, total
                            // stock, backorderable flag, or any price edit. Stock is compared with
                            // the variant's total on hand, while the row was built from its first
                            // stock item's count. The price is taken from the price field, not
                            // from strPrice.
                            if (!v.getOption_values().get(0).getPresentation().equals(productDimen.getDimen())  // dimen发生了变化
                                    || v.getTotal_on_hand() != productDimen.getCount()    // 库存发生了变化
                                    || v.is_backorderable() != productDimen.isPresell()   // 预售状态发生了变化
                                    || MeasureTextUtil.isValidText(strPrice)) {    // 价格发生了变化

                                hasChangeVariant = true;

//                                规格更新时价格必传
                                variantRequest.update(mProductData.getId(), v.getId(), productDimen.getDimen(), mEditPrice.getText(), new IModelResponseComplete<Variant>() {
                                    @Override
                                    public void onSuccess(Variant model, ArrayList<Variant> list, String serverMessage) {

//                                        更新规格的回调
                                        mPresenter.updateStock(mStoreId, model.getStock_items().get(0).getStock_location_id(),
                                                model.getStock_items().get(0).getId(),productDimen.getCount(), productDimen.isPresell());

                                    }

                                    @Override
                                    public void onError(String msg, String serverMessage) {

                                    }
                                });
                            }
                        }
                    }

                }

            }
        }

        // The screen closes here only when no request was sent; otherwise this method leaves the
        // screen open.
        if (!hasChangeProduct && !hasChangeArea && !hasChangeMaterial && !hasChangeReachTime &&
                !hasCreatePhoto && !hasChangeStock && !hasChangeVariant && !hasCreateVariant) {
            updateSuccessNoNet(); //没有任何修改时不发请求，直接返回
        }


    }

    /**
     * Exit after a save: hides the loading indicator, calls PhotoUploadHelper.clearData(), shows a
     * success toast, opens MainActivity on tab 3 and finishes this screen.
     */
    public void updateSuccess() {
        hideHandleLoading();
        PhotoUploadHelper.clearData();
        MeasureToast.showToast("更新成功");
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_TAB_POSITION", 3);
        PageChange.changeActivity(mContext, bundle, MainActivity.class);
        finish();
    }
    /**
     * Same exit as updateSuccess but without the toast; publish uses it when there was nothing to
     * send.
     */
    public void updateSuccessNoNet() {
        Log.i("ghqq","updateSuccessNoNet ");
        hideHandleLoading();
        PhotoUploadHelper.clearData();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_TAB_POSITION", 3);
        PageChange.changeActivity(mContext, bundle, MainActivity.class);
        finish();
    }

    /**
     * Handles results from the camera and from the name, description and category pickers. A
     * picker result always updates the shown text, and only a value that differs from the product
     * also updates the product and the str* field that publish reads.
     */
    @Override
    public void forResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FragmentProductPresenter.REQUEST_TAKE_PHOTO:
                // A first photo taken when the list is empty goes to PhotoClipActivity with its
                // path. Otherwise an existing file is appended to the working list and the editor
                // is reopened, and onCreate does not reseed a list that is not empty.
                if (PhotoUploadHelper.getImageSdUrl().size() < 1 && MeasureTextUtil.isValidText(FragmentProductPresenter.mTakePhotoUrl)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_IMAGE_URL", FragmentProductPresenter.mTakePhotoUrl);
                    PageChange.changeActivity(mContext, bundle, PhotoClipActivity.class);
                } else {
                    if (MeasureTextUtil.isValidText(FragmentProductPresenter.mTakePhotoUrl) && new File(FragmentProductPresenter.mTakePhotoUrl).exists()) {
                        PhotoUploadHelper.getImageSdUrl().add(FragmentProductPresenter.mTakePhotoUrl);
                        PageChange.changeActivity(mContext, null, ProductEditActivity.class);
                    }
                }
                break;
            case REQUEST_NAME:
                if (data != null) {
                    String nameString = data.getStringExtra("KEY_NAME");
                    mTextName.setText(nameString);
                    // Comparing with the stored name keeps strName null when the same name is
                    // picked again, so publish sends no name.
                    if (!nameString.equals(PhotoUploadHelper.getProductData().getName())) {
                        PhotoUploadHelper.getProductData().setName(nameString);
                        strName = nameString;
                    }
                }
                break;
            case REQUEST_DESCRIPTION:
                if (data != null) {
                    final String descriptionString = data.getStringExtra("KEY_DESCRIPTION");
                    mTextDescription.setText(descriptionString);
                    if (!descriptionString.equals(mProductData.getDescription())) {
                        mProductData.setDescription(descriptionString);
                        strDescription = descriptionString;
                    }
                }
                break;
            case REQUEST_CATEGORY:
                if (data != null) {
                    final String categoryString = data.getStringExtra("KEY_CATEGORY");
                    mTextCategory.setText(categoryString);
                    if (mProductData.getClassifications().size() > 0) {
                        // Picking the current category breaks out early and leaves strCategory and
                        // mCategoryId untouched, so no taxon is sent. With no classifications, any
                        // pick counts as a change. The id defaults to 0 when the extra is absent.
                        if (categoryString.equals(mProductData.getClassifications().get(0).getTaxon().getName())) {
                            break;
                        } else {
                            mProductData.getClassifications().get(0).getTaxon().setName(categoryString);
                        }
                    }
                    mCategoryId = data.getIntExtra("KEY_CATEGORY_ID", 0);
                    strCategory = categoryString;
                }
                break;
        }
    }

    /**
     * Back returns to MainActivity tab 3 without saving, and unlike the update exits it does not
     * call PhotoUploadHelper.clearData().
     */
    @Override
    void clickBack() {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_TAB_POSITION", 3);
        PageChange.changeActivity(ProductEditActivity.this, bundle, MainActivity.class);
        finish();
    }

    /**
     * Hides the master count and presell rows and their divider lines; used when stock is managed
     * per variant.
     */
    private void hideDimensions(){
        mCountTopLine.setVisibility(View.GONE);
        mCountLayout.setVisibility(View.GONE);
        mPresellLayout.setVisibility(View.GONE);
        mCountLine.setVisibility(View.GONE);
        mPresellLine.setVisibility(View.GONE);
    }
}
