/*
 * Opens MapActivity with the full agent list that LoadAgentsTask stored on the activity; the
 * Serializable cast selects the putExtra overload that carries the list.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.view.View;

import java.io.Serializable;

class AgentMapClickListener implements View.OnClickListener {
    final LoadAgentsTask task;

    AgentMapClickListener(LoadAgentsTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(task.activity, MapActivity.class);
        intent.putExtra("ticketAgentBeanList", (Serializable) task.activity.agents);
        task.activity.startActivity(intent);
    }
}
