/*
 * Handles a tap on one ticket-agent row. It opens MapActivity for that single agent, passed as the
 * "ticketAgentBean" extra, and then logs the agent's address under the owning activity's log tag.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.view.View;

import cn.velrimex.model.TicketAgent;
import cn.velrimex.util.AppLog;

class AgentClickListener implements View.OnClickListener {
    final TicketAgentAdapter adapter;
    private final TicketAgent agent;

    AgentClickListener(TicketAgentAdapter adapter, TicketAgent agent) {
        this.adapter = adapter;
        this.agent = agent;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(adapter.activity, MapActivity.class);
        intent.putExtra("ticketAgentBean", agent);
        adapter.activity.startActivity(intent);
        AppLog.logDebug(adapter.activity.logTag, agent.getAddress());
    }
}
