package io.aida.plato.activities.posts;

import android.os.Bundle;

import io.aida.plato.util.json.JsonParser;

// One timeline item: shown from its "data" as the feed had it, or loaded by its "item_id" from a push
public class TimelineItemModalActivity extends PostModalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String data = getIntent().getStringExtra("data");
        if (data != null && getIntent().getStringExtra("item_id") == null) {
            getIntent().putExtra("item_id", JsonParser.parse(data).optString("identity"));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadPost(boolean reload) {
        String data = getIntent().getStringExtra("data");
        if (data == null) {
            super.loadPost(reload);
        } else {
            show(data);
        }
    }
}
