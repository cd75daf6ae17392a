/*
 * Checks the main screen's product tab, whose two pages, on sale and delisted, are child fragments
 * of the fragment tagged "tab3", and whose tab strip shows each page's count. openTab starts
 * MainActivity on the tab and waits until both labels show the expected counts. row() scrolls a
 * list until a position is laid out. select() enters edit mode, picks rows and taps edit again to
 * get the confirm dialog. The tests cover paging at the bottom, recovery after a failed request, a
 * page whose view is made again, delisting and relisting, the preview and an empty page.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avoscloud.leanchatconversation.activity.ProductDetailsActivity;
import com.dalrirel.android.overseasshopping.AppTest;
import com.dalrirel.android.overseasshopping.MainActivity;
import com.dalrirel.android.overseasshopping.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stub.shop.ShopServer;

public class ProductTabTest extends AppTest {

    /**
     * Kept so a test can send a new intent to the same MainActivity, as the product screens do
     * when they return.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** The intent that opens the main screen on its product tab, as the product screens send it back. */
    private static Intent productTab() {
        Bundle bundle = new Bundle();
        // Tab position 3 in the "keybundle" bundle opens the product tab.
        bundle.putInt("KEY_TAB_POSITION", 3);
        return new Intent().putExtra("keybundle", bundle);
    }

    /** Signs in, opens the chat client as StartActivty does, then the product tab until both pages have loaded. */
    private void openTab(String sale, String off) {
        signInWithChat();
        controller = Robolectric.buildActivity(MainActivity.class, productTab()).setup();
        main = controller.get();
        // Both labels carry counts from the server, so this waits until both pages have their
        // counts.
        waitFor(() -> tab(0).equals(sale) && tab(1).equals(off));
    }

    private String tab(int i) {
        LinearLayout strip = (LinearLayout) main.findViewById(R.id.tab);
        // Returns "" until the strip has a child at i, so the wait keeps polling instead of
        // failing.
        return strip.getChildCount() > i ? ((TextView) strip.getChildAt(i)).getText().toString() : "";
    }

    private Fragment fragment(int page) {
        // Page 0 is the on-sale list and page 1 the delisted list, in the pager's child fragment
        // order.
        return main.getSupportFragmentManager().findFragmentByTag("tab3").getChildFragmentManager().getFragments().get(page);
    }

    private View page(int page) {
        return fragment(page).getView();
    }

    private ListView list(int page) {
        return (ListView) page(page).findViewById(R.id.list);
    }

    /** The row of the given product position, laid out on screen. */
    private View row(int page, int position) {
        ListView list = list(page);
        // A row only exists as a child once it is on screen. Its child index is the position minus
        // the first visible position: position 10 with first visible 3 gives child 7.
        list.setSelection(position);
        waitFor(() -> list.getFirstVisiblePosition() <= position && list.getLastVisiblePosition() >= position);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String name(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void showsCountsAndFirstPageAndLoadsTheNextAtTheBottom() {
        openTab("销售中(11)", "已下架(2)");
        ListView list = list(0);
        // Eleven products are on sale, but the first page shows 10; the footer view is not
        // counted.
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
        View first = row(0, 0);
        assertEquals("氨基酸洗面奶", name(first));
        assertEquals("¥59.00", ((TextView) first.findViewById(R.id.price)).getText().toString());
        assertEquals("销量: 31", ((TextView) first.findViewById(R.id.sale)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit).getVisibility());
        // Scrolling to the tenth row reaches the bottom, which loads the second page and brings
        // the list to 11.
        row(0, 9);
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 11);
        assertEquals("清爽防晒霜", name(row(0, 10)));
    }

    @Test
    public void aFailedPageEndsItsLoadingAndComesWhenTheListLoadsAgain() {
        openTab("销售中(11)", "已下架(2)");
        ShopServer gone = server;
        // The new server runs on another port while the app's proxy still names the old one, so
        // the next requests fail.
        server = ShopServer.start(); // on another port: the proxy setting still names the stopped one
        gone.stop();
        ListView list = list(0);
        View loading = list.findViewById(R.id.drop_down_list_footer_progress_bar);
        row(0, 9); // the bottom asks for page 2, which fails
        // The loading footer must hide again after the failed request.
        waitFor(() -> loading.getVisibility() == View.GONE);
        server.useAsProxy();
        // A new intent reloads both pages, now through the new server.
        controller.newIntent(productTab()); // back from the add screens: both pages load again
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 11);
        assertEquals("清爽防晒霜", name(row(0, 10)));
    }

    @Test
    public void aPageWhoseViewIsMadeAgainShowsEachProductOnceAndPagesOn() {
        openTab("销售中(11)", "已下架(2)");
        row(0, 9);
        waitFor(() -> list(0).getAdapter().getCount() - list(0).getFooterViewsCount() == 11);
        // Detaching and attaching through the page's own fragment manager rebuilds its view, as
        // the pager does; each of the first 10 products must then appear once and the next page
        // must still load.
        FragmentManager pages = fragment(0).getFragmentManager(); // as the pager detaches a page and attaches it again
        pages.beginTransaction().detach(fragment(0)).commit();
        pages.executePendingTransactions();
        pages.beginTransaction().attach(fragment(0)).commit();
        pages.executePendingTransactions();
        waitFor(() -> list(0).getAdapter() != null);
        assertEquals("氨基酸洗面奶,婴儿纸尿裤,巧克力礼盒,轻羽绒背心,保温杯 480ml,声波电动牙刷,橄榄卸妆油,儿童退热贴,白巧克力饼干,超声波香薰机,", names(0, 10));
        row(0, 9);
        waitFor(() -> list(0).getAdapter().getCount() - list(0).getFooterViewsCount() == 11);
        assertEquals("清爽防晒霜", name(row(0, 10)));
    }

    /** Edit mode, the given rows of the current page selected, and the edit button again. */
    private AlertDialog select(int page, int... positions) {
        // The first edit tap enters edit mode, row taps select, and the second tap brings up the
        // confirm dialog that is returned.
        View edit = main.findViewById(R.id.edit);
        edit.performClick();
        for (int position : positions) {
            row(page, position).findViewById(R.id.container).performClick();
        }
        edit.performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String names(int page, int count) {
        // Waits for the expected row count first, then joins the names with a comma after each,
        // such as "a,b," for two rows.
        waitFor(() -> list(page).getAdapter().getCount() - list(page).getFooterViewsCount() == count);
        String names = "";
        for (int i = 0; i < count; i++) {
            names += name(row(page, i)) + ",";
        }
        return names;
    }

    @Test
    public void delistingTwoSelectedProductsMovesThemAndRelistingMovesBack() {
        openTab("销售中(11)", "已下架(2)");
        select(0, 0, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Delisting rows 0 and 1 moves two products: 11 and 2 become 9 and 4.
        waitFor(() -> tab(0).equals("销售中(9)") && tab(1).equals("已下架(4)"));
        assertEquals("下架成功", toast());
        assertEquals("巧克力礼盒", name(row(0, 0)));
        String delisted = names(1, 4);
        assertTrue(delisted, delisted.contains("氨基酸洗面奶,") && delisted.contains("婴儿纸尿裤,"));

        ((LinearLayout) main.findViewById(R.id.tab)).getChildAt(1).performClick();
        // A row's index in the joined names is its position on the delisted page.
        select(1, java.util.Arrays.asList(delisted.split(",")).indexOf("婴儿纸尿裤")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> tab(0).equals("销售中(10)") && tab(1).equals("已下架(3)"));
        assertEquals("上架成功", toast());
        // A relisted product comes back at the top of the on-sale page.
        assertTrue(names(0, 10).startsWith("婴儿纸尿裤,巧克力礼盒,"));
    }

    @Test
    public void aSelectionEndsWhenThePagesLoadAgain() {
        openTab("销售中(11)", "已下架(2)");
        main.findViewById(R.id.edit).performClick();
        row(0, 0).findViewById(R.id.container).performClick();
        // The adapter's first item is kept so a reload can be told apart by object identity.
        Object first = list(0).getAdapter().getItem(0);
        controller.newIntent(productTab()); // back from the add screens: both pages load again
        waitFor(() -> list(0).getAdapter().getItem(0) != first);
        row(0, 1).findViewById(R.id.container).performClick();
        main.findViewById(R.id.edit).performClick();
        // Only the row picked after the reload counts, so the earlier pick was dropped.
        assertEquals("确定下架选中的1件商品吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aFailedDelistKeepsTheProductsAndSaysHowManyFailed() {
        openTab("销售中(11)", "已下架(2)");
        // The dialog is taken while the server still runs; the server is swapped before
        // confirming.
        AlertDialog dialog = select(0, 3, 4);
        ShopServer gone = server;
        server = ShopServer.start(); // on another port: the proxy setting still names the stopped one
        gone.stop();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast gives the number of failed products, here the two selected.
        waitFor(() -> "2件商品下架失败".equals(toast()));
        // Edit mode ends after the failure, and the rows and the count stay as they were.
        assertEquals("编辑", text(main, R.id.edit));
        assertTrue(names(0, 10).startsWith("氨基酸洗面奶,婴儿纸尿裤,巧克力礼盒,轻羽绒背心,保温杯 480ml,"));
        assertEquals("销售中(11)", tab(0));
    }

    @Test
    public void aRowOpensThePreviewWithThatProduct() {
        openTab("销售中(11)", "已下架(2)");
        row(0, 1).findViewById(R.id.container).performClick();
        ProductDetailsActivity details = next(main, ProductDetailsActivity.class);
        waitFor(() -> text(details, R.id.product_name).equals("婴儿纸尿裤"));
        assertEquals("¥139.00", text(details, R.id.product_price));
        assertEquals("日本·东京", text(details, R.id.country));
        assertEquals("15K+", text(details, R.id.like_count));
        View type = ((ListView) details.findViewById(R.id.types_id)).getChildAt(0);
        assertEquals("规格", ((TextView) type.findViewById(R.id.type_name_id)).getText().toString());
        assertEquals("L54片；XL44片；", ((TextView) type.findViewById(R.id.type_val_id)).getText().toString());
    }

    @Test
    public void aStoreWithNoDelistedProductsShowsTheEmptyViewAndNoEditButton() throws Exception {
        // The seed's null available_on is replaced in every product, so all 13 are on sale and
        // none delisted.
        restartServerWithSeed("\"available_on\":null", "\"available_on\":\"2016-03-01T10:00:00+08:00\"");
        openTab("销售中(13)", "已下架(0)");
        ((LinearLayout) main.findViewById(R.id.tab)).getChildAt(1).performClick();
        View page = page(1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.emptyLayout).getVisibility());
        assertEquals("还没有相关商品", ((TextView) page.findViewById(R.id.emptyLabel)).getText().toString());
        // With no delisted products the page shows its empty view and the edit button is gone.
        assertEquals(View.GONE, main.findViewById(R.id.edit).getVisibility());
    }
}
