/*
 * Glide target that completes the service's foreground notification once the cover bitmap has
 * loaded. On success it sets the bitmap as the large icon and as media session art. On failure it
 * publishes the same artist and track with no art, and in both cases it calls startForeground.
 */
package vellavio.ru.relaxfm.service;

import android.app.Notification;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class NotificationCoverTarget extends SimpleTarget<Bitmap> {
    final PlayerService playerService;
    final Notification.Builder builder;

    NotificationCoverTarget(PlayerService playerService, Notification.Builder builder) {
        this.playerService = playerService;
        this.builder = builder;
    }


    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        builder.setLargeIcon(resource);
        // Artist and Track are read from bundleTrack when the load finishes, not when it began, so
        // a title that arrives during the download shows up with this cover.
        playerService.setMetadata(playerService.bundleTrack.getString("Artist"), playerService.bundleTrack.getString("Track"), resource);
        playerService.startForeground(1488, builder.build());
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        playerService.setMetadata(playerService.bundleTrack.getString("Artist"), playerService.bundleTrack.getString("Track"), null);
        playerService.startForeground(1488, builder.build());
    }
}
