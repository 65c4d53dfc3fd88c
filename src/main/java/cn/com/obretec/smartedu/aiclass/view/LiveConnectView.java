/*
 * Inflates the invitation layout into itself and wires its two buttons to one ConnectListener.
 * setCustAgoraParams stores the call parameters and shows the inviter's name. The accept button
 * passes those stored parameters to onConnect, while the cancel button and handleBack both end in
 * onCancel, so a host can route the back key to handleBack.
 */
package cn.com.obretec.smartedu.aiclass.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.livecall.AgoraParams;

/**
 * The teacher's invitation to join the live call: shows who invites and lets the student connect or
 * refuse. Back counts as refusing.
 */
public class LiveConnectView extends LinearLayout {

    public interface ConnectListener {
        void onConnect(AgoraParams params);

        void onCancel();
    }

    private final TextView nameText;
    private AgoraParams agoraParams;
    private ConnectListener connectListener;

    public LiveConnectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.white));
        LayoutInflater.from(context).inflate(R.layout.view_live_connect, this);
        nameText = findViewById(R.id.live_connect_name);
        findViewById(R.id.live_connect_accept).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before setConnectListener is silently ignored.
                if (connectListener != null) {
                    // If setCustAgoraParams was never called, onConnect receives null.
                    connectListener.onConnect(agoraParams);
                }
            }
        });
        findViewById(R.id.live_connect_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    public void setCustAgoraParams(AgoraParams agoraParams) {
        this.agoraParams = agoraParams;
        // The argument must be non-null, since its invite name is read at once to fill the string
        // resource's placeholder.
        nameText.setText(getResources().getString(R.string.live_connect_invite, agoraParams.getInviteName()));
    }

    public void setConnectListener(ConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    public void handleBack() {
        if (connectListener != null) {
            connectListener.onCancel();
        }
    }
}
