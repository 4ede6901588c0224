package com.albetec.travel.activity;

import android.net.Uri;
import android.os.Bundle;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.fragment.CustomConversationFragment;

/**
 * Chat screen that RongIM.startConversation opens through rong://com.albetec.travel/conversation/&lt;type&gt;;
 * the title comes from the URI and the conversation itself from CustomConversationFragment.
 */
public class ConversationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        Uri uri = getIntent().getData();
        if (uri != null) {
            // The title is null when the URI has no title parameter.
            setTitleText(uri.getQueryParameter("title"));
        }
        // After recreation the fragment manager restores the fragment itself. Adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_conversation, new CustomConversationFragment())
                    .commit();
        }
    }
}
