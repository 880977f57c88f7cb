/*
 * Drives the profile screen through its real UI against the test server. It edits nickname,
 * gender, birthday and avatar, and it plays the album, camera and crop apps by answering their
 * intents with pictures written to disk. It then saves and checks both the server's customer
 * record and what a freshly opened screen or the drawer shows. writePicture makes the image files,
 * crop answers the crop request that follows each pick or capture, and saveAndReopen saves before
 * starting a new screen. Gender choices reach the server as codes: female 2, secret 0, male 1.
 */
package fighting.wonderful.golderrand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import cn.carbswang.android.numberpickerview.library.NumberPickerView;
import fighting.wonderful.golderrand.activity.MyInfoActivity;
import fighting.wonderful.golderrand.app.MyApplication;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class MyInfoTest extends DrawerTestBase {

    /**
     * Writes a w×h bitmap filled red as a PNG to the file at the URI's path, so the URI must be a
     * file URI. The screen then decodes a real image of known size, which later asserts read back
     * as width and height.
     */
    private static void writePicture(Uri uri, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(uri.getPath()))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Answers the crop request the screen started, as a crop app would: the picture goes to EXTRA_OUTPUT. */
    private static void crop(Activity info, Uri expectedSource, int w, int h) throws Exception {
        // The crop request must be the next activity the screen started, and its data must be the
        // picture just picked or taken, which ties each pick to the crop after it.
        Intent crop = nextStarted(info);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(expectedSource, crop.getData());
        // The crop is written to the URI the screen put in EXTRA_OUTPUT, and the reply is an empty
        // intent, so the screen has to read the picture from that URI rather than from the result.
        writePicture((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), w, h);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** One finger drags the wheel down by 0.6 of an entry and lifts; the wheel snaps one entry back. */
    private static void dragDownPastHalfAnEntry(View wheel) {
        // Dragging before layout would use zero sizes. The distance assumes three entries per
        // wheel height: height/3 is one entry, and 0.6 of it goes past the half-entry point.
        waitFor(() -> wheel.getHeight() > 0);
        drag(wheel, wheel.getWidth() / 2f, wheel.getHeight() / 2f, wheel.getHeight() / 3f * 0.6f);
        // 100 frames of 16 ms give the snap scroll 1.6 s of clock time to settle; no drawing
        // happens in the test, so the loop calls computeScroll itself.
        for (int frame = 0; frame < 100; frame++) { // each frame the framework calls computeScroll as it draws
            advance(16);
            wheel.computeScroll();
        }
    }

    /**
     * Launching with no intent after the old screen finishes means the new screen can only show
     * what was saved, not the edited views.
     */
    private static Activity saveAndReopen(Activity info) {
        info.findViewById(R.id.ivSave).performClick();
        waitFor(info::isFinishing);
        return launch(MyInfoActivity.class, null);
    }

    @Test
    public void profileChangedFromTheDrawerIsKeptByTheServer() throws Exception {
        // Opening through the drawer header first checks the seeded profile; the phone is shown
        // but never edited.
        Activity info = openFromDrawer(R.id.ivHeader);
        assertEquals("小明", text(info, R.id.etNickName));
        assertEquals("男", text(info, R.id.tvGender));
        assertEquals("1990.01.01", text(info, R.id.tvBirthday));
        assertEquals(PHONE, text(info, R.id.tvTel));

        type(info, R.id.etNickName, "大明");
        info.findViewById(R.id.tvGender).performClick();
        popupView(R.id.btFemal).performClick();
        info.findViewById(R.id.ivHeader).performClick();
        popupView(R.id.btChoseFromAlbum).performClick();
        // The album pick must be an ACTION_PICK. Its reply carries the picture's file URI as data,
        // and crop then checks that the crop request uses that same URI.
        Intent pick = nextStarted(info);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri album = Uri.fromFile(new File(info.getCacheDir(), "album.png"));
        writePicture(album, 64, 48);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(album));
        crop(info, album, 64, 48);

        // Save ends by finishing the screen, so the toast and the server record are read only
        // after that.
        info.findViewById(R.id.ivSave).performClick();
        waitFor(info::isFinishing);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        Map<String, String> me = server.customers.get("1");
        assertEquals("大明", me.get("nickname"));
        assertEquals("2", me.get("gender"));
        assertEquals("1990.01.01", me.get("birthdate"));
        assertEquals("avatars/c1-1.jpg", me.get("avatar"));
        assertTrue(server.files.get("avatars/c1-1.jpg").length > 0);
        // getSaveUser is called before getCurrentUser is read. The current user's avatar is the
        // server's base URL joined with the stored relative path.
        MyApplication.getApp().getSaveUser();
        assertEquals("大明", MyApplication.getApp().getCurrentUser().getNickname());
        assertEquals(server.baseUrl() + "avatars/c1-1.jpg", MyApplication.getApp().getCurrentUser().getAvatar());

        // back on the map, the drawer shows the avatar the server keeps, fetched from its URL
        map.restart().resume();
        // Waiting on the bitmap width, not just any BitmapDrawable, keeps an earlier image from
        // passing; 64×48 is the crop's size.
        ImageView header = (ImageView) map.get().findViewById(R.id.ivHeader);
        waitFor(() -> header.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 64);
        assertEquals(48, ((BitmapDrawable) header.getDrawable()).getBitmap().getHeight());
        assertEquals("大明", text(map.get(), R.id.tvNickName));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the README's start runs; decoding the saved avatar on reopen
    public void genderCodesBothWaysAndCameraAvatar() throws Exception {
        // Seeding code 2 before login checks the other direction: code 2 shows as female.
        server.customers.get("1").put("gender", "2");
        logIn();
        Activity info = launch(MyInfoActivity.class, null);
        assertEquals("女", text(info, R.id.tvGender));
        info.findViewById(R.id.ivHeader).performClick();
        popupView(R.id.btTakePhoto).performClick();
        Intent camera = nextStarted(info);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to a URI the screen chose, and its reply is null, so the screen must
        // keep that URI itself.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(photo, 300, 300);
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        crop(info, photo, 200, 200);
        // A 300×300 photo cropped to 200×200 ends up 100 pixels wide in the header, and it is
        // again 100 after reopening, when the saved avatar is decoded.
        assertEquals(100, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.ivHeader)).getDrawable()).getBitmap().getWidth());
        info.findViewById(R.id.tvGender).performClick();
        popupView(R.id.btSecret).performClick();

        info = saveAndReopen(info);
        assertEquals(100, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.ivHeader)).getDrawable()).getBitmap().getWidth());
        // Secret is sent as code 0, and the upload lands under the same avatar path.
        assertEquals("0", server.customers.get("1").get("gender"));
        assertTrue(server.files.containsKey("avatars/c1-1.jpg"));
        assertEquals("保密", text(info, R.id.tvGender));
        info.findViewById(R.id.ivHeader).performClick();
        popupView(R.id.btTakePhoto).performClick();
        // A cancelled camera must not start a crop or change the avatar. After the next save, the
        // record still names the same path and gender becomes code 1.
        shadowOf(info).receiveResult(nextStarted(info), Activity.RESULT_CANCELED, null);
        info.findViewById(R.id.tvGender).performClick();
        popupView(R.id.btMale).performClick();
        info = saveAndReopen(info);
        assertEquals("1|avatars/c1-1.jpg", server.customers.get("1").get("gender") + "|" + server.customers.get("1").get("avatar"));
        assertEquals("男", text(info, R.id.tvGender));
    }

    @Test
    public void birthdayPickerKnowsMonthLengthsAndLeapYears() {
        logIn();
        Activity info = launch(MyInfoActivity.class, null);
        info.findViewById(R.id.tvBirthday).performClick();
        NumberPickerView year = popupView(R.id.npYear), month = popupView(R.id.npMonth), day = popupView(R.id.npDay);
        // Wheel values are offsets: year value is year − 1900, month value 0 is January, and day
        // value n is day n+1, so getMaxValue()+1 is the month's length.
        year.smoothScrollToValue(2000 - 1900);
        month.smoothScrollToValue(0);
        assertEquals(31, day.getMaxValue() + 1);
        // Day value 30 is the 31st. Switching to February clamps it to the last day: 29 in 2000
        // (divisible by 400) and 28 in 1900 (divisible by 100 but not by 400).
        day.smoothScrollToValue(30);
        month.smoothScrollToValue(1);
        assertEquals(29, day.getMaxValue() + 1);
        assertEquals("29日", day.getContentByCurrValue());
        year.smoothScrollToValue(1900 - 1900);
        assertEquals(28, day.getMaxValue() + 1);
        assertEquals("28日", day.getContentByCurrValue());
        // 2024 is divisible by 4 but not by 100, so February has 29 days. December, value 11, has
        // 31.
        year.smoothScrollToValue(2024 - 1900);
        assertEquals(29, day.getMaxValue() + 1);
        month.smoothScrollToValue(11);
        assertEquals(31, day.getMaxValue() + 1);
        // From the 31st, November (value 10) clamps the day to the 30th.
        day.smoothScrollToValue(30);
        month.smoothScrollToValue(10);
        assertEquals(30, day.getMaxValue() + 1);
        assertEquals("30日", day.getContentByCurrValue());
        month.smoothScrollToValue(11);
        day.smoothScrollToValue(30);
        // A drag, not only smoothScrollToValue, must also update the day wheel: the month snaps
        // back from December to November and the day clamps from 31 to 30.
        dragDownPastHalfAnEntry(month);
        assertEquals("11月", month.getContentByCurrValue());
        assertEquals(30, day.getMaxValue() + 1);
        assertEquals("30日", day.getContentByCurrValue());
        // Because values are zero-based, month 1 and day 8 become 02 and 09 in the text, and save
        // sends that same string.
        month.smoothScrollToValue(1);
        day.smoothScrollToValue(8);
        popupView(R.id.btOK).performClick();
        assertEquals("2024.02.09", text(info, R.id.tvBirthday));
        info.findViewById(R.id.ivSave).performClick();
        waitFor(info::isFinishing);
        assertEquals("2024.02.09", server.customers.get("1").get("birthdate"));
    }

}
