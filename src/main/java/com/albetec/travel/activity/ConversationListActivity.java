/*
 * Shows the conversation list screen by inflating its layout on top of the shared BaseActivity
 * setup.
 */
package com.albetec.travel.activity;

import android.os.Bundle;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;

public class ConversationListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversationlist);
    }

}
