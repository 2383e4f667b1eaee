package cz.jalmevel.apptemplate;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Base activity whose permission results go to EasyPermissions: it runs the activity's methods
 * annotated with {@code @AfterPermissionGranted} for the request code and, when the activity
 * implements {@code EasyPermissions.PermissionCallbacks}, calls onPermissionsGranted and
 * onPermissionsDenied.
 */
public class BaseEasyPermisionActivity extends AppCompatActivity {

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// the fragments of this activity get their own results through super
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
}
