/*
 * Resolves the launch intent through Robolectric's package manager and starts that activity with
 * it. Everything else is read from the window's decor view: first its texts, then a full-size
 * drawing of it.
 */
package fighting.wonderful.golderrand;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test): starts the stand-in server, launches the manifest's
 * launcher activity, prints the texts it shows and writes a picture of it to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = launch(activityClass(intent), intent);
        waitFor(() -> true);
        View decor = activity.getWindow().getDecorView();
        System.out.println("Server: " + server.baseUrl());
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : texts(decor)) System.out.println("  " + text);
        // The bitmap matches the decor view's laid-out size; the class's native graphics mode is
        // what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or opening the stream fails.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
