// Stand-in ticket server's railway: stations, trains and the seats left, read from
// stubs/data/railway.txt. Every train runs every day; each seat class has a number of seats a day.
package stubs;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Railway {

    /** Seat codes in the order of the search row's eleven seat fields (the last two have none). */
    static final String[] SEAT_CODES = {"9", "P", "M", "O", "6", "4", "3", "2", "1", "", ""};
    static final Map<String, String> SEAT_NAMES = new HashMap<>();

    static {
        String[] names = {"商务座", "特等座", "一等座", "二等座", "高级软卧", "软卧", "硬卧", "软座", "硬座"};
        for (int i = 0; i < names.length; i++) {
            SEAT_NAMES.put(SEAT_CODES[i], names[i]);
        }
    }

    final Map<String, String> stationCodes = new LinkedHashMap<>();
    final Map<String, Train> trains = new LinkedHashMap<>();
    private final Map<String, Integer> sold = new HashMap<>();

    Railway() throws Exception {
        Train train = null;
        for (String line : Files.readAllLines(Paths.get("stubs/data/railway.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("station")) {
                stationCodes.put(f[1], f[2]);
            } else if (f[0].equals("train")) {
                train = new Train(f[1], f[2], f[3]);
                for (int i = 4; i < f.length; i++) {
                    String[] seat = f[i].split(":");
                    train.capacity.put(seat[0], Integer.parseInt(seat[1]));
                    train.rate.put(seat[0], Double.parseDouble(seat[2]));
                }
                trains.put(train.code, train);
            } else if (f[0].equals("stop")) {
                train.stops.add(new Stop(f[1], stationCodes.get(f[1]), f[2], f[3], Integer.parseInt(f[4]), Integer.parseInt(f[5])));
            }
        }
    }

    static class Train {
        final String code;
        final String number;
        final String type;
        final List<Stop> stops = new ArrayList<>();
        final Map<String, Integer> capacity = new LinkedHashMap<>();
        final Map<String, Double> rate = new LinkedHashMap<>();

        Train(String code, String number, String type) {
            this.code = code;
            this.number = number;
            this.type = type;
        }

        int stopIndex(String telecode) {
            for (int i = 0; i < stops.size(); i++) {
                if (stops.get(i).code.equals(telecode)) {
                    return i;
                }
            }
            return -1;
        }

        double price(String seat, int from, int to) {
            return Math.round((stops.get(to).km - stops.get(from).km) * rate.get(seat)) / 100.0;
        }

        /** Minutes from the train's first departure to the given time of a stop. */
        int minutes(int stop, boolean departure) {
            Stop s = stops.get(stop);
            return (s.day - 1) * 1440 + toMinutes(departure ? s.leave() : s.arrive());
        }
    }

    static class Stop {
        final String name;
        final String code;
        final String arrival;
        final String departure;
        final int day;
        final int km;

        Stop(String name, String code, String arrival, String departure, int day, int km) {
            this.name = name;
            this.code = code;
            this.arrival = arrival;
            this.departure = departure;
            this.day = day;
            this.km = km;
        }

        String arrive() {
            return arrival.equals("-") ? departure : arrival;
        }

        String leave() {
            return departure.equals("-") ? arrival : departure;
        }
    }

    static int toMinutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    static String hhmm(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    synchronized int left(Train train, String date, String seat) {
        Integer capacity = train.capacity.get(seat);
        return capacity == null ? 0 : capacity - sold.getOrDefault(train.code + "|" + date + "|" + seat, 0);
    }

    /** Takes seats (a negative count gives them back); false when too few are left. */
    synchronized boolean take(Train train, String date, String seat, int count) {
        if (left(train, date, seat) < count) {
            return false;
        }
        sold.merge(train.code + "|" + date + "|" + seat, count, Integer::sum);
        return true;
    }

    /** The seat field of the search row: "--" not offered, "有" many, "无" none, else the count. */
    String seatField(Train train, String date, String seat) {
        if (seat.isEmpty() || !train.capacity.containsKey(seat)) {
            return "--";
        }
        int left = left(train, date, seat);
        return left == 0 ? "无" : left >= 20 ? "有" : String.valueOf(left);
    }

    /** The booking key that the booking requests send back, 14 fields joined by '#'. */
    String bookingKey(Train train, String date, int from, int to) {
        Stop a = train.stops.get(from);
        Stop b = train.stops.get(to);
        StringBuilder seats = new StringBuilder();
        for (String seat : train.capacity.keySet()) {
            seats.append(seat).append(String.format("%05d%04d", Math.round(train.price(seat, from, to) * 10), left(train, date, seat)));
        }
        String check = Integer.toHexString((train.code + a.code + b.code).hashCode());
        return String.join("#", train.code, hhmm(train.minutes(to, false) - train.minutes(from, true)), a.leave(),
                train.number, a.code, b.code, b.arrive(), a.name, b.name, String.format("%02d", from + 1),
                String.format("%02d", to + 1), seats.toString(), check, "Q1");
    }

    /**
     * The search's rows: every train that stops at both stations in that order and leaves within
     * the time range (HH:MM--HH:MM); an empty class filter takes every train.
     */
    String searchRows(String date, String fromCode, String toCode, String trainClass, String timeRange) {
        String[] range = timeRange.isEmpty() ? new String[]{"00:00", "24:00"} : timeRange.split("--");
        StringBuilder rows = new StringBuilder();
        int n = 0;
        for (Train train : trains.values()) {
            int from = train.stopIndex(fromCode);
            int to = train.stopIndex(toCode);
            if (from < 0 || to <= from || !(trainClass.isEmpty() || trainClass.contains(train.code.substring(0, 1)))) {
                continue;
            }
            int leaves = toMinutes(train.stops.get(from).leave());
            if (leaves < toMinutes(range[0]) || leaves > toMinutes(range[1])) {
                continue;
            }
            Stop a = train.stops.get(from);
            Stop b = train.stops.get(to);
            if (n > 0) {
                rows.append("\\n");
            }
            rows.append(++n).append(",<span>").append(train.code).append("</span>,")
                    .append(a.name).append(a.leave()).append(',').append(b.name).append(b.arrive()).append(',')
                    .append(hhmm(train.minutes(to, false) - train.minutes(from, true)));
            for (String seat : SEAT_CODES) {
                rows.append(',').append(seatField(train, date, seat));
            }
            rows.append(",<a onclick=\"javascript:getSelected('").append(bookingKey(train, date, from, to))
                    .append("')\">预订</a>");
        }
        return rows.toString();
    }

    /** A train's timetable for trainapi.example, one JSON object per stop. */
    String timetable(String code) {
        Train train = trains.get(code);
        StringBuilder data = new StringBuilder("{\"data\":[");
        for (int i = 0; train != null && i < train.stops.size(); i++) {
            Stop s = train.stops.get(i);
            int stay = toMinutes(s.leave()) - toMinutes(s.arrive());
            data.append(i > 0 ? "," : "").append("{\"train_number\":\"").append(code)
                    .append("\",\"train_type\":\"").append(train.type)
                    .append("\",\"train_sequence\":\"").append(i + 1)
                    .append("\",\"train_station\":\"").append(s.name)
                    .append("\",\"running_day\":\"").append(s.day)
                    .append("\",\"arrival_time\":\"").append(s.arrive()).append(":00")
                    .append("\",\"leave_time\":\"").append(s.leave()).append(":00")
                    .append("\",\"km\":\"").append(s.km)
                    .append("\",\"stay_time\":\"").append(stay < 0 ? stay + 1440 : stay)
                    .append("\",\"consumption_time\":\"").append(hhmm(train.minutes(i, false) - train.minutes(0, true)))
                    .append("\"}");
        }
        return data.append("]}").toString();
    }
}
