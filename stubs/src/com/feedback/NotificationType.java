// Stand-in for the Umeng feedback SDK's notification kinds, so the app's calls run.
package com.feedback;

public enum NotificationType {
	AlertDialog
}
