/*
 * Runs as an Android service that a view starts and stops by intent and that cannot be bound. Its
 * static slot holds the one LivePlayer handed over through setPlayer.
 */
package cn.com.obretec.smartedu.aiclass.view.yunxing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.netease.neliveplayer.playerkit.sdk.LivePlayer;

public class PlayerService extends Service {
    private static LivePlayer player = null;

    public static void start(Context context) {
        context.startService(PlayerService.createIntent(context));
    }

    public static void stop(Context context) {
        context.stopService(PlayerService.createIntent(context));
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, PlayerService.class);
    }

    /**
     * Handing over a different player stops and drops the one already held, while passing the same
     * instance again only reassigns it.
     */
    public static void setPlayer(final LivePlayer mPlayer) {
        if (player != null && player != mPlayer) {
            player.stop();
            player = null;
        }
        player = mPlayer;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
