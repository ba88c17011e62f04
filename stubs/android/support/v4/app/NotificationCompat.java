package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * Stand-in for the support library's NotificationCompat (support-v4 is not served here): the
 * framework's Notification.Builder builds the notification.
 */
public class NotificationCompat {

    public static class Builder {
        private final Notification.Builder builder;
        private RemoteViews contentView;

        public Builder(Context context) {
            builder = new Notification.Builder(context);
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setCustomContentView(RemoteViews contentView) {
            this.contentView = contentView;
            return this;
        }

        public RemoteViews getContentView() {
            return contentView;
        }

        /** Builds with the content view as it stands now. */
        public Notification build() {
            builder.setCustomContentView(contentView);
            return builder.build();
        }
    }
}
