/*
 * Checks the salary query on `GzSearchActivity` and the deduction queries on `ZxSearchActivity`
 * and `ZxdkSearchActivity`, signed in as user 1001 before every test. `open` stores the screen and
 * its result list id in `screen` and `listId`, which `queryDone`, `rows`, `emptyPanelShown` and
 * the pickers read, so it runs first in each test. Inputs are set through the month pickers and
 * the type picker. `query` taps the query button and waits for `queryDone`, and `rejected` checks
 * that a bad input shows its message without any new dialog.
 */
package com.vellario.gttax.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.vellario.gttax.AppTestBase;
import com.vellario.gttax.R;
import com.vellario.gttax.ui.activity.search.GzSearchActivity;
import com.vellario.gttax.ui.activity.search.ZxSearchActivity;
import com.vellario.gttax.ui.activity.search.ZxdkSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The salary query and the two deduction queries. */
public class SearchTest extends AppTestBase {

    /**
     * Both fields are set by `open`.
     */
    private Activity screen;
    private int listId;

    @Before
    public void signInFirstUser() {
        signIn("1001");
    }

    private void open(Class<? extends Activity> type, int list) {
        screen = launch(new Intent(RuntimeEnvironment.getApplication(), type));
        listId = list;
        waitFor("the first query", this::queryDone);
    }

    /**
     * A query counts as done when no dialog is showing and either the list has rows or the
     * `noneLL` panel is visible, so queries with no results can be awaited too.
     */
    private boolean queryDone() {
        Dialog latest = ShadowDialog.getLatestDialog();
        RecyclerView list = screen.findViewById(listId);
        return (latest == null || !latest.isShowing())
                && (list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                || screen.findViewById(R.id.noneLL).getVisibility() == View.VISIBLE);
    }

    /** Taps 查询 and waits for the answer. */
    private void query() {
        tap(screen.findViewById(R.id.btn1_header1_save));
        waitFor("the query", this::queryDone);
    }

    /** Picks the month in the picker that the row opens. */
    private void pickMonth(int rowId, int year, int month) {
        tap(screen.findViewById(rowId));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // `DatePickerDialog` months are zero-based: `pickMonth(..., 2019, 2)` sets month index 1,
        // and the row then reads "2019-02".
        picker.updateDate(year, month - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
    }

    /** Opens the type picker, checks it lists the server's categories, and picks one. */
    private void pickType(String name) {
        // The tap is retried on each poll until a showing `AlertDialog` appears.
        waitFor("the categories", () -> {
            tap(screen.findViewById(R.id.invoiceTypeLL));
            return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
        });
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = picker.getListView().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            names.add(items.getItem(i).toString());
        }
        assertEquals(Arrays.asList("子女教育", "继续教育（学历、学位）", "继续教育（职业资格）", "大病医疗", "住房贷款利息",
                "住房租金（直辖市、省会城市等）", "住房租金（户籍人口超过100万的城市）", "住房租金（其他城市）", "赡养老人"), names);
        // The name's index serves as both position and id; a name missing from the list gives -1.
        picker.getListView().performItemClick(null, names.indexOf(name), names.indexOf(name));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertEquals(name, ((TextView) screen.findViewById(R.id.invoiceTypeTV)).getText().toString());
    }

    /** The visible texts of each result row. */
    private List<List<String>> rows() {
        RecyclerView list = screen.findViewById(listId);
        idleFor(100);
        List<List<String>> rows = new ArrayList<>();
        // Only attached children are read, so the result covers the cards on screen, not the whole
        // adapter; counts of all items go through the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(visibleTexts(list.getChildAt(i)));
        }
        return rows;
    }

    private boolean emptyPanelShown() {
        return screen.findViewById(R.id.noneLL).getVisibility() == View.VISIBLE
                && screen.findViewById(listId).getVisibility() == View.GONE;
    }

    /** A rejected query: its message, and no loading dialog (nothing is sent). */
    private void rejected(String message) {
        // `before` must be a dialog that has already closed; if the latest dialog is still that
        // same one after the tap, no loading dialog opened for this query.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(screen.findViewById(R.id.btn1_header1_save));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == before && !before.isShowing());
    }

    @Test
    public void salaryQueryShowsEachMonthsCardAndFiltersByMonths() {
        open(GzSearchActivity.class, R.id.gzSearchRV);
        List<List<String>> cards = rows();
        // Six monthly cards arrive, newest first, so card 0 is June 2019.
        assertEquals(6, screen.<RecyclerView>findViewById(listId).getAdapter().getItemCount());
        assertTrue(cards.get(0).containsAll(Arrays.asList("2019年06月", "9231.00", "应发工资", "12000.00",
                "养老保险", "960.00", "住房公积金", "1440.00", "个人所得税", "69.00")));

        pickMonth(R.id.startTimeLL, 2019, 2);
        pickMonth(R.id.endTimeLL, 2019, 3);
        assertEquals("2019-02", ((TextView) screen.findViewById(R.id.startTimeTV)).getText().toString());
        query();
        cards = rows();
        // The February-to-March range leaves two cards, March above February.
        assertEquals(2, cards.size());
        assertTrue(cards.get(0).contains("2019年03月"));
        assertTrue(cards.get(1).contains("2019年02月"));
    }

    @Test
    public void salaryCardsOfDifferentLengthsShowOnlyTheirOwnItems() {
        // The server lists incomes oldest first: index 5 is June, which loses its tax, and index 0
        // is January, which loses four items.
        com.alibaba.fastjson.JSONArray incomes = user("1001").getJSONArray("incomes");
        incomes.getJSONObject(5).remove("tax");
        for (String field : new String[] {"tax", "specialDeduction", "housingFund", "unemployment"}) {
            incomes.getJSONObject(0).remove(field);
        }
        open(GzSearchActivity.class, R.id.gzSearchRV);
        // May's card, row 1, still shows its tax line.
        assertTrue(rows().get(1).containsAll(Arrays.asList("2019年05月", "个人所得税", "69.00")));

        // Scrolling to the oldest card binds it in a card view that showed a longer month.
        screen.<RecyclerView>findViewById(listId).scrollBy(0, 10000);
        List<List<String>> cards = rows();
        List<String> last = cards.get(cards.size() - 1);
        // Exact equality rather than `containsAll`, so any line left over from a longer card that
        // the view showed before fails.
        assertEquals(Arrays.asList("2019年01月", "9231.00", "应发工资", "12000.00", "养老保险", "960.00", "医疗保险",
                "240.00"), last);
    }

    @Test
    public void salaryQueryRejectsAHalfOrReversedRangeAndShowsTheEmptyPanel() {
        open(GzSearchActivity.class, R.id.gzSearchRV);
        pickMonth(R.id.startTimeLL, 2019, 5);
        // A start month without an end month is refused before anything is sent.
        rejected("请选择结束日期！");
        pickMonth(R.id.endTimeLL, 2019, 3);
        // An end month before the start month is refused as well.
        rejected("开始日期不能大于结束日期！");

        pickMonth(R.id.startTimeLL, 2018, 1);
        pickMonth(R.id.endTimeLL, 2018, 12);
        // No salary exists for 2018, so the query shows the empty panel.
        query();
        assertTrue(emptyPanelShown());
    }

    @Test
    public void deductionApplicationsFilterByTypeAndMonths() {
        open(ZxSearchActivity.class, R.id.zxSearchRV);
        // Four applications show with no filter; filtering by type and February 2019 leaves one.
        assertEquals(4, screen.<RecyclerView>findViewById(listId).getAdapter().getItemCount());

        pickType("子女教育");
        pickMonth(R.id.startTimeLL, 2019, 2);
        pickMonth(R.id.endTimeLL, 2019, 2);
        query();
        List<List<String>> rows = rows();
        assertEquals(1, rows.size());
        // The creation time is formatted in the default time zone, so the expected text follows
        // the zone the test runs in.
        String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1550106720000L));
        assertTrue(rows.get(0).containsAll(Arrays.asList(created, "子女教育", "3500.00", "1000.00", "10000.00", "审批通过")));
    }

    @Test
    public void deductionApplicationsRejectAMissingStartAndShowTheEmptyPanel() {
        open(ZxSearchActivity.class, R.id.zxSearchRV);
        // An end month without a start month is refused.
        pickMonth(R.id.endTimeLL, 2019, 3);
        rejected("请选择开始日期！");

        pickType("赡养老人");
        pickMonth(R.id.startTimeLL, 2019, 1);
        // The end month of 2019-03 picked earlier is still set, and no elderly-support application
        // falls in January to March 2019, so the empty panel shows.
        query();
        assertTrue(emptyPanelShown());
    }

    @Test
    public void deductionByPeriodFiltersByTypeAndMonths() {
        open(ZxdkSearchActivity.class, R.id.zxdkSearchRV);
        // Four period rows show at first; the housing-loan type over January to March 2019 leaves
        // only period 201903.
        assertEquals(4, screen.<RecyclerView>findViewById(listId).getAdapter().getItemCount());

        pickType("住房贷款利息");
        pickMonth(R.id.startTimeLL, 2019, 1);
        pickMonth(R.id.endTimeLL, 2019, 3);
        query();
        List<List<String>> rows = rows();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).containsAll(Arrays.asList("属期：201903", "住房贷款利息", "201801", "203712", "12000.00",
                "1000.00", "0.00", "11000.00", "审批中")));
    }

    @Test
    public void deductionByPeriodRejectsAReversedRangeAndShowsTheEmptyPanel() {
        open(ZxdkSearchActivity.class, R.id.zxdkSearchRV);
        pickMonth(R.id.startTimeLL, 2019, 3);
        pickMonth(R.id.endTimeLL, 2019, 1);
        // A reversed range is refused, as on the salary screen.
        rejected("开始日期不能大于结束日期！");

        pickType("大病医疗");
        pickMonth(R.id.startTimeLL, 2018, 1);
        pickMonth(R.id.endTimeLL, 2018, 12);
        query();
        // No serious-illness deduction exists for 2018, so the panel shows and the list is hidden.
        assertTrue(emptyPanelShown());
        assertFalse(screen.findViewById(listId).getVisibility() == View.VISIBLE);
    }
}
