/*
 * Binds the activity's agents list to rows. It reuses row views through an AgentViewHolder and
 * attaches a click listener to each row that opens the map for that row's agent.
 */
package cn.velrimex.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velrimex.activity.R;

import cn.velrimex.model.TicketAgent;

class TicketAgentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    final TicketAgentActivity activity;

    public TicketAgentAdapter(TicketAgentActivity activity, Context context) {
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Reads the activity's list on each call, so LoadAgentsTask only has to replace
        // activity.agents and call notifyDataSetChanged.
        return activity.agents.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AgentViewHolder holder;
        // Inflation and view lookups happen only when no recycled row is passed in; otherwise the
        // holder stored in the tag is reused.
        if (convertView == null) {
            holder = new AgentViewHolder(activity);
            convertView = inflater.inflate(R.layout.layout_ticket_agent_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
            convertView.setTag(holder);
        } else {
            holder = (AgentViewHolder) convertView.getTag();
        }

        TicketAgent agent = (TicketAgent) activity.agents.get(position);
        holder.name.setText(agent.getName());
        holder.address.setText(agent.getAddress());
        holder.time.setText(agent.getTime());
        // Distance is shown as its string form followed by "M", for example 350M.
        holder.distance.setText(agent.getDistance().toString() + "M");
        // A new listener is set on every bind because a recycled row may have shown a different
        // agent before.
        convertView.setOnClickListener(new AgentClickListener(this, agent));

        return convertView;
    }
}
