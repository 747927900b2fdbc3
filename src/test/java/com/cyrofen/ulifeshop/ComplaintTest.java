/*
 * Exercises the complaint flow end to end. It logs the seeded owner in, fills and sends the form,
 * then reads the records list and a record's detail from what the screens render and from the
 * backend's complaints table. The photo, row and last-record helpers come from RepairTest. Each
 * test starts on freshly reset seed data holding two complaints, so a new complaint makes three
 * rows.
 */
package com.cyrofen.ulifeshop;

import static com.cyrofen.ulifeshop.RepairTest.addPhoto;
import static com.cyrofen.ulifeshop.RepairTest.last;
import static com.cyrofen.ulifeshop.RepairTest.row;
import static com.cyrofen.ulifeshop.RepairTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;

import com.example.zilayout.JianyiTousuActivity;
import com.example.zilayout.JiluActivity;
import com.example.zilayout.JiluxiangqingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Complaints: the form with photos, the records and the detail with the property's answer. */
public class ComplaintTest extends AppTest {

    @Test
    public void complaintWithAPhotoShowsFirstInTheRecords() throws Exception {
        JianyiTousuActivity form = openForm();
        ((EditText) form.findViewById(R.id.tousu_ediytext)).setText("电梯经常停运");
        addPhoto(form, R.id.tousu_rv_image);
        form.findViewById(R.id.tousu_button).performClick();
        // The form starts the records screen only after it has submitted, so the toast and the
        // stored row are checked after this wait.
        waitFor("the records", () -> shadowOf(form).peekNextStartedActivity() != null);
        assertTrue(ShadowToast.showedToast("提交成功，我们会尽快处理"));
        // The newest complaint row must carry a photo URL under the upload path, so the picture
        // reached the backend with it.
        assertTrue(last("complaints").get("photoUrl").toString().contains("http://service.example/upload/"));

        JiluActivity records = (JiluActivity) follow(form);
        // Three rows: the two seeded complaints plus the new one, which the list puts first.
        ListView list = rows(records, R.id.tousujilu_listview, 3);
        // Each row's first text is skipped; the next two are the status and the content.
        assertEquals(Arrays.asList("新投诉", "电梯经常停运"), texts(row(list, 0)).subList(1, 3));
    }

    @Test
    public void recordsLeadToTheDetailWithTheAnswer() throws Exception {
        // Reaches the records through the personal tab's entry, as a user would.
        JiluActivity records = OrderAppTest.open(OrderAppTest.personal(loginToMain(), R.id.geren_myfankui), JiluActivity.class);
        ListView list = rows(records, R.id.tousujilu_listview, 2);
        assertEquals("已处理", texts(row(list, 0)).get(1));
        assertEquals("新投诉", texts(row(list, 1)).get(1));

        // Clicking row 0 opens the handled complaint, whose answer arrives from the backend, so
        // the test waits for it before reading the other fields.
        list.performItemClick(row(list, 0), 0, 0);
        JiluxiangqingActivity detail = (JiluxiangqingActivity) follow(records);
        waitFor("the detail", () -> texts(detail.getWindow().getDecorView()).contains("已安排保洁清理并张贴通知"));
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("2024-04-25 09:00:00", "楼道堆放杂物无人清理")));
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.jiluxiangqing_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void emptyComplaintAndUnknownRecordAreRefused() throws Exception {
        JianyiTousuActivity form = openForm();
        form.findViewById(R.id.tousu_button).performClick();
        assertEquals("投诉内容不能为空", lastToast());
        // The empty form must not reach the backend: the table still holds only its two seeded
        // rows.
        assertEquals(2, Backend.table("complaints").size());
        form.findViewById(R.id.tousu_jilu).performClick();
        assertEquals(JiluActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // An id with no record makes the detail screen show the backend's refusal as a toast.
        start(JiluxiangqingActivity.class, new Intent().putExtra("id", "404"));
        waitFor("the refusal", () -> "投诉记录不存在".equals(lastToast()));
    }

    private static JianyiTousuActivity openForm() throws Exception {
        MainActivity main = loginToMain();
        // The empty body is enough because each call removes one started intent; the loop ends
        // when none is left.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the main screen's permission request
        }
        // The form is started directly, but only after the owner has logged in.
        return start(JianyiTousuActivity.class, null);
    }
}
