// Replacement for RxPermissions, written from this app's callers (reached only from
// AddHeadLineActivity.initPop(), which nothing calls): request() emits once whether all the
// permissions are granted, asking the user through a headless fragment when some are missing.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            boolean all = true;
            for (String p : permissions) {
                all &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
            }
            if (all) return Observable.just(true);
            // A fresh Asker is added for each request; RxPermissions reuses one fragment, found by
            // its tag.
            Asker asker = new Asker();
            activity.getSupportFragmentManager().beginTransaction().add(asker, "RxPermissions").commitNow();
            asker.requestPermissions(permissions, 1);
            return asker.result;
        });
    }

    public static class Asker extends Fragment {
        final PublishSubject<Boolean> result = PublishSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean all = grantResults.length > 0;
            for (int r : grantResults) all &= r == PackageManager.PERMISSION_GRANTED;
            result.onNext(all);
            result.onComplete();
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
