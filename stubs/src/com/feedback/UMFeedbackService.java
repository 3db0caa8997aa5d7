// Stand-in for the Umeng feedback SDK: no feedback service here, so opening it only says so; lets the app's calls run.
package com.feedback;

import android.content.Context;
import android.widget.Toast;

public class UMFeedbackService {

	/**
	 * Empty here, whereas Umeng's enables alerts for new replies.
	 */
	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	public static void openUmengFeedbackSDK(Context context) {
		Toast.makeText(context, "Feedback is not available here", Toast.LENGTH_SHORT).show();
	}
}
