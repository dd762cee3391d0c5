/*
 * Caches the four text views of one agent row so TicketAgentAdapter can refill a recycled row
 * without looking them up again.
 */
package cn.velrimex.activity;

import android.widget.TextView;

public final class AgentViewHolder {
    public TextView name;
    public TextView address;
    public TextView time;
    public TextView distance;
    final TicketAgentActivity activity;

    public AgentViewHolder(TicketAgentActivity activity) {
        this.activity = activity;
    }
}
