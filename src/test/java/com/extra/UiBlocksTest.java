/*
 * Runs the library's UI helpers on Robolectric against a resumed Activity and checks what a user
 * would see. The behaviours covered are text callbacks, phone-number deletion, activity launches
 * with extras, paged list loading, pager height and two countdown widgets. JUnit makes a new
 * instance of the class for every test method, so each test gets its own activity and an empty
 * heard list. Tests that wait for posted or delayed work move the main looper on by hand, so that
 * work runs only at those points.
 */
package com.extra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dalrirel.dalrirel_util_library.R;
import com.dalrirel.ui.CountTextView;
import com.dalrirel.ui.CustomViewPager;
import com.dalrirel.ui.DropDownListView;
import com.extra.customviews.DEditText;
import com.extra.utils.CountDownUtil;
import com.extra.utils.PageChange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UiBlocksTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Listeners append what they report here, so each test counts calls from zero.
     */
    private final List<String> heard = new ArrayList<String>();

    @Test
    public void dEditTextTellsTheFullTextOnSetTextAndTyping() {
        DEditText edit = new DEditText(activity, null);
        edit.setOnTextChangeListner(new DEditText.OnTextChangeListener() {
            @Override
            public void onTextChanged(String text) {
                heard.add(text);
            }
        });
        edit.setText("ab");
        // Typing goes through the inner EditText, yet the listener must still get the whole text
        // "abc" and not only the added "c".
        edit.getEditText().append("c");
        assertEquals("[ab, abc]", heard.toString());
        assertEquals("abc", edit.getText());
    }

    @Test
    public void phoneEditTextDeletesOneDigitAfterASpaceAndTheSpaceWithTheDigitBeforeIt() {
        com.dalrirel.ui.DEditText phone = new com.dalrirel.ui.DEditText(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.UappEditTextType, "type_phone").build());
        phone.setText("138 1");
        // Position 5 is the end of the five characters, so each delete acts on the last one.
        phone.setSelection(5);
        // Sends a full key press, down then up, as a keyboard would.
        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("138 ", phone.getText().toString());
        // The cursor now sits just after a space, so one delete must drop both the space and the
        // "8" before it, turning "138 " into "13".
        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        phone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("13", phone.getText().toString());
    }

    @Test
    public void pageChangePutsTheBundleUnderKeybundleAndKeepsTheRequestCode() {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_TAB_POSITION", 3);
        PageChange.changeActivity(activity, bundle, Activity.class);
        // The shadow records the intent instead of starting another activity, so its component and
        // extras can be read back.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getBundleExtra("keybundle").getInt("KEY_TAB_POSITION"));

        // Reuses the same bundle, so only the request code 101 is new here and it must reach the
        // shadow unchanged.
        PageChange.changeActivityForResult(activity, bundle, Activity.class, 101);
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, forResult.requestCode);
        assertEquals(3, forResult.intent.getBundleExtra("keybundle").getInt("KEY_TAB_POSITION"));
    }

    @Test
    public void dropDownListViewAsksForPagesOnlyWhileItHasMore() {
        DropDownListView list = new DropDownListView(activity, null);
        list.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heard.add("page");
            }
        });
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[] { "a", "b" }));
        activity.setContentView(list);
        // Lets the posted layout work run, so the list has its adapter rows and footer before
        // scrolling is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        // First visible 1 plus 2 visible items reaches the total of 3, which is the bottom. The
        // repeated call must not ask again while that request is still open, so the count stays 1.
        list.onScroll(list, 1, 2, 3);
        list.onScroll(list, 1, 2, 3);
        assertEquals(1, heard.size());

        list.setHasMore(false);
        // Ends the open request with no more pages left, so a further scroll to the bottom must
        // not ask again and the footer must switch to its no-more text.
        list.onBottomComplete();
        list.onScroll(list, 1, 2, 3);
        assertEquals(1, heard.size());
        Button footer = (Button) list.findViewById(R.id.drop_down_list_footer_button);
        assertEquals(activity.getString(R.string.drop_down_list_footer_no_more_text), footer.getText().toString());
    }

    @Test
    public void customViewPagerTakesTheHeightOfTheCurrentPage() {
        CustomViewPager pager = new CustomViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(activity);
                // Pages 0 to 3 are 100, 200, 300 and 400 pixels high, so each height shows which
                // page the pager measured.
                page.setHeight(100 * (position + 1));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // WRAP_CONTENT height leaves the pager's own measurement to decide how tall it is.
        activity.setContentView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            // Each step runs the pending layout before the next page is chosen.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // ViewPager keeps one page on each side by default, so page 3 (400) is also built while
        // page 2 is current. A result of 300 therefore shows the pager follows the current page
        // rather than the tallest loaded one.
        assertEquals(300, pager.getHeight());
    }

    @Test
    public void countDownShowsTheSecondsLeftDisabledAndEnablesAtTheEnd() {
        TextView button = new Button(activity);
        button.setText("获取验证码");
        // A 3000 ms count with a tick every 1000 ms.
        new CountDownUtil(activity, 3000, 1000, button).start();
        // After 1.1 s of the 3 s, one tick has run. The pattern accepts 1 or 2 seconds left
        // because the test does not fix how the remainder is rounded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(button.isEnabled());
        assertTrue(button.getText().toString().matches("[12]秒后重新获取"));
        // 4.1 s have now passed in total, well past the 3 s end, so the button must be enabled
        // again with its first text restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void countTextViewCountsWithItsDefaultsFromEitherConstructor() {
        // One view comes from the code-only constructor and one from the attribute constructor
        // with max_count 60. setMaxCount(2) then sets both to the same count, so any difference in
        // their texts would come from the constructors.
        CountTextView[] views = { new CountTextView(activity),
                new CountTextView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.max_count, "60").build()) };
        for (CountTextView view : views) {
            view.setMaxCount(2);
            view.startCounting();
        }
        // With a 2 s count, one tick has passed after 1.1 s, which leaves (1).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        for (CountTextView view : views) {
            assertFalse(view.isEnabled());
            assertEquals("重新发送(1)", view.getText().toString());
        }
        // At 3.1 s the 2 s count is over, so both views must be enabled again and show the text
        // without a number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        for (CountTextView view : views) {
            assertTrue(view.isEnabled());
            assertEquals("重新发送", view.getText().toString());
        }
    }
}
