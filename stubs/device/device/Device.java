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
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class Device {
    private Phone mPhone;
    private int mScreens;
    private int mToasts;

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
            case "swipe":
                ViewPager pager = first(mPhone.top().getWindow().getDecorView(), ViewPager.class);
                pager.setCurrentItem(pager.getCurrentItem() + (argument.equals("left") ? 1 : -1), true);
                break;
            case "scroll":
                ListView list = first(roots().get(roots().size() - 1), ListView.class);
                int first = list.getFirstVisiblePosition();
                int shown = list.getLastVisiblePosition() - first;
                list.setSelection(argument.equals("down") ? list.getLastVisiblePosition() : Math.max(0, first - shown));
                break;
            case "hold":
                hold(find(argument.split(" ")[0]), Long.parseLong(argument.split(" ")[1]));
                break;
            case "drag":
                ProgressBar bar = (ProgressBar) find(argument.split(" ")[0]);
                int progress = Integer.parseInt(argument.split(" ")[1]);
                ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                        ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                        ClassParameter.from(boolean.class, false));
                break;
            case "notify":
                View notification = mPhone.notification().contentView.apply(mPhone.app, null);
                notification.findViewById(id(argument)).performClick();
                break;
            case "headset":
                mPhone.app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
                        .putExtra("state", argument.equals("plug") ? 1 : 0));
                break;
            case "button":
                for (int i = 0; i < Integer.parseInt(argument); i++) {
                    for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                        mPhone.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(mPhone.app.getPackageName())
                                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK)));
                        mPhone.idle();
                    }
                }
                break;
            case "focus":
                AudioManager audio = (AudioManager) mPhone.app.getSystemService(Context.AUDIO_SERVICE);
                shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(
                        argument.equals("gain") ? AudioManager.AUDIOFOCUS_GAIN
                                : argument.equals("loss") ? AudioManager.AUDIOFOCUS_LOSS : AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
                break;
            case "call":
                TelephonyManager telephony = (TelephonyManager) mPhone.app.getSystemService(Context.TELEPHONY_SERVICE);
                shadowOf(telephony).setCallState(argument.equals("ring") ? TelephonyManager.CALL_STATE_RINGING
                        : argument.equals("offhook") ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE);
                break;
            case "screen":
                mPhone.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
                break;
            case "pick":
                pick(new File(argument));
                break;
            case "type":
                first(roots().get(roots().size() - 1), EditText.class).setText(argument);
                break;
            default:
                System.out.println("unknown command: " + command);
        }
        mPhone.idle();
        // The screen settles: animations and scrolls run their frames, each frame drawn.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            draw(roots());
        }
        mPhone.idle();
    }

    /** Presses the view, keeps the finger on it for that long, then lifts it. */
    private void hold(View view, long ms) throws Exception {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        mPhone.advance(ms);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Answers the gallery's pick with that picture, put on the device and into its media store,
     * or the crop tool's request by writing the picture where it asked.
     */
    private void pick(File picture) throws Exception {
        Intent request = mPhone.pendingRequest.intent;
        Uri output = request.getParcelableExtra("output");
        if (output != null) {
            Files.copy(picture.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            mPhone.answer(Activity.RESULT_OK, new Intent());
            return;
        }
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        pictures.mkdirs();
        File copy = new File(pictures, picture.getName());
        Files.copy(picture.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, copy.getPath());
        Uri uri = mPhone.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        mPhone.answer(Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The first view of that type on screen. */
    private static <T extends View> T first(View view, Class<T> type) {
        if (!visible(view)) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /**
     * Whether the user sees the view: on screen and drawn. A view that is not in a window (the
     * notification's) counts as seen when it is visible; one with an animation is drawn at the
     * animation's alpha even when it is invisible.
     */
    private static boolean visible(View view) {
        if (!view.isAttachedToWindow()) {
            return view.getVisibility() == View.VISIBLE;
        }
        Animation animation = view.getAnimation();
        if (animation != null) {
            Transformation transformation = new Transformation();
            animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
            return transformation.getAlpha() > 0 && view.getGlobalVisibleRect(new Rect());
        }
        return view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new Rect());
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
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            out.append("-- toast --\n").append(ShadowToast.getTextOfLatestToast()).append('\n');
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
            // An image view whose picture failed to load has no drawable.
            int drawable = image.getDrawable() == null ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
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
        Bitmap bitmap = draw(roots);
        File folder = new File("target/screens");
        folder.mkdirs();
        File file = new File(folder, String.format("%02d-%s.png", ++mScreens, mPhone.top().getClass().getSimpleName()));
        FileOutputStream png = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        System.out.println("(saved " + file + ")");
    }

    /** Draws a frame of the screen as the window does, at the clock's time. */
    private static Bitmap draw(List<View> roots) {
        for (View root : roots) {
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        }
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
        return bitmap;
    }
}
