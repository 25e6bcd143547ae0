// Stand-in for a user with the phone in hand: boots the phone (stubs/device/device/Phone.java) in
// Robolectric, launches the manifest's launcher activity and plays the commands of a session file,
// one a line, printing each screen and saving it as a PNG under target/screens. Run by
// stubs/device.sh; the test command leaves it out (its name matches no test pattern).
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class Device {
    private Phone mPhone;
    private int mScreens;

    @Test
    public void session() throws Exception {
        LastFmServer.start();
        mPhone = new Phone(com.landeria.instamusic.playback.PlaybackService.class);
        mPhone.launch();
        List<String> lines = Files.readAllLines(new File(System.getProperty("session")).toPath());
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            run(line.split(" ", 2)[0], line.contains(" ") ? line.split(" ", 2)[1] : "");
        }
    }

    private void run(String command, String argument) throws Exception {
        switch (command) {
            case "show":
                show();
                return;
            case "tap":
                tap(argument);
                break;
            case "press":
                find(argument).performClick();
                break;
            case "menu":
                shadowOf(mPhone.top()).clickMenuItem(id(argument));
                break;
            case "back":
                if (mPhone.dialog() != null) {
                    mPhone.dialog().onBackPressed();
                } else {
                    mPhone.top().onBackPressed();
                }
                break;
            case "wait":
                mPhone.advance(Long.parseLong(argument));
                break;
            default:
                System.out.println("unknown command: " + command);
        }
        mPhone.idle();
    }

    private int id(String name) {
        return mPhone.app.getResources().getIdentifier(name, "id", mPhone.app.getPackageName());
    }

    /** The root views on screen: the activity's window, then a dialog's over it. */
    private List<View> roots() {
        List<View> roots = new ArrayList<View>();
        roots.add(mPhone.top().getWindow().getDecorView());
        Dialog dialog = mPhone.dialog();
        if (dialog != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    private View find(String name) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id(name));
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + name);
    }

    private static boolean visible(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private View findText(View view, String text) {
        if (!visible(view)) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the visible text: its list row, or the nearest clickable view that holds it. */
    private void tap(String text) {
        List<View> roots = roots();
        View view = findText(roots.get(roots.size() - 1), text);
        if (view == null) {
            throw new IllegalArgumentException("no text " + text);
        }
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
            if (child.hasOnClickListeners()) {
                child.performClick();
                return;
            }
        }
    }

    private void show() throws Exception {
        Activity activity = mPhone.top();
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) {
                out.append("-- dialog --\n");
            }
            print(roots.get(i), out);
        }
        Notification notification = mPhone.notification();
        if (notification != null) {
            out.append("-- notification --\n");
            print(notification.contentView.apply(mPhone.app, null), out);
        }
        System.out.print(out);
        save(roots);
    }

    private void print(View view, StringBuilder out) {
        if (!visible(view)) {
            return;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                print(list.getChildAt(i), row);
                out.append("  - ").append(row.toString().trim().replace("\n", " | ")).append('\n');
            }
            return;
        }
        if (view instanceof WebView) {
            String html = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data;
            out.append(Html.fromHtml(html.replaceAll("<style>.*</style>", "")).toString().trim()).append('\n');
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (view instanceof CompoundButton) {
                out.append(((CompoundButton) view).isChecked() ? "[x] " : "[ ] ");
            }
            if (text.length() > 0) {
                out.append(text.toString().replace("\n", " / ")).append('\n');
            }
        } else if (view instanceof ProgressBar) {
            out.append("[").append(name(view)).append(" ").append(((ProgressBar) view).getProgress())
                    .append("/").append(((ProgressBar) view).getMax()).append("]\n");
        } else if (view instanceof ImageView && view.getId() != View.NO_ID && view.hasOnClickListeners()) {
            ImageView image = (ImageView) view;
            out.append("[").append(name(view));
            int drawable = shadowOf(image.getDrawable()).getCreatedFromResId();
            if (drawable > 0) {
                out.append(" ").append(mPhone.app.getResources().getResourceEntryName(drawable));
            }
            if (image.getImageAlpha() != 255) {
                out.append(" alpha ").append(image.getImageAlpha());
            }
            out.append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private String name(View view) {
        return view.getId() == View.NO_ID ? view.getClass().getSimpleName()
                : mPhone.app.getResources().getResourceEntryName(view.getId());
    }

    private void save(List<View> roots) throws Exception {
        View screen = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        for (int i = 1; i < roots.size(); i++) {
            View dialog = roots.get(i);
            canvas.drawARGB(128, 0, 0, 0);
            canvas.save();
            canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        File folder = new File("target/screens");
        folder.mkdirs();
        File file = new File(folder, String.format("%02d-%s.png", ++mScreens, mPhone.top().getClass().getSimpleName()));
        FileOutputStream png = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        System.out.println("(saved " + file + ")");
    }
}
