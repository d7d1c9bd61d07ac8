// Stand-in for the runtime-permission request library (lib.permissions.request): asks for
// permissions through a headless fragment and reports whether all of them were granted.
package lib.permissions.request;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class PermissionRequester {
    private static final String TAG = "lib.permissions.request.PermissionRequester";
    private static final int REQUEST_CODE = 42;

    /** Receives whether all requested permissions are granted. */
    public interface Callback {
        void call(Boolean granted);
    }

    private final FragmentActivity activity;
    private String[] permissions = new String[0];

    public PermissionRequester(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Sets the permissions to ask for; the request is made by subscribe. */
    public PermissionRequester request(String... permissions) {
        this.permissions = permissions == null ? new String[0] : permissions.clone();
        return this;
    }

    /** Calls back at once when all are granted; otherwise asks the system first. */
    public void subscribe(Callback callback) {
        if (allGranted()) {
            callback.call(true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG + "." + System.identityHashCode(fragment))
                .commitAllowingStateLoss();
    }

    private boolean allGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Headless fragment that makes the request, receives the answer and removes itself. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        Callback callback;

        public RequestFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null || permissions == null) {
                // Recreated by the system: nobody is waiting for the answer any more.
                removeSelf();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean granted = grantResults.length > 0 && grantResults.length == permissions.length;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            Callback cb = callback;
            callback = null;
            removeSelf();
            if (cb != null) {
                cb.call(granted);
            }
        }

        private void removeSelf() {
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
