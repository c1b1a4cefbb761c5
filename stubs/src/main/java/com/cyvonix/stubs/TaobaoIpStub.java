/*
 * Stand-in for the Taobao IP lookup server, http://ip.taobao.com/service/getIpInfo.php?ip=..., as
 * IpDetailsUtils calls it. It is not the real service: it looks the IPv4 address up in the small
 * table of address ranges of its settings (ip.range.N) and answers code 0 with the place found,
 * or "XX" for each field of an address outside the table. A malformed address gets code 1.
 */
package com.cyvonix.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Taobao IP lookup stand-in
 */
final class TaobaoIpStub implements Stubs.StandIn {

    /** The fields of a table row after its range, in order */
    private static final String[] FIELDS = {"country_id", "country", "region_id", "region", "city_id", "city",
        "area_id", "area", "isp_id", "isp"};

    /** first address, last address, then the FIELDS values */
    private final List<String[]> ranges = new ArrayList<>();

    TaobaoIpStub(Properties settings) {
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith("ip.range.")) {
                ranges.add(settings.getProperty(key).split(",", -1));
            }
        }
    }

    @Override
    public Stubs.Reply handle(Stubs.Call call) {
        if (!"/service/getIpInfo.php".equals(call.path())) {
            throw new Stubs.Fault(404, Map.of("code", 404, "msg", "unknown path"));
        }
        String ip = call.params().get("ip");
        long address = toLong(ip);
        if (address < 0) {
            return new Stubs.Reply(200, Map.of("code", 1, "msg", "bad ip address"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ip", ip);
        String[] found = null;
        for (String[] range : ranges) {
            if (toLong(range[0]) <= address && address <= toLong(range[1])) {
                found = range;
            }
        }
        for (int i = 0; i < FIELDS.length; i++) {
            data.put(FIELDS[i], null == found ? "XX" : found[i + 2]);
        }
        return new Stubs.Reply(200, Map.of("code", 0, "msg", "found", "data", data));
    }

    /** The IPv4 address as a number, or -1 when it is not four dotted numbers of 0 to 255 */
    private static long toLong(String ip) {
        if (null == ip || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return -1;
        }
        long value = 0;
        for (String part : ip.split("\\.")) {
            int octet = Integer.parseInt(part);
            if (octet > 255) {
                return -1;
            }
            value = value * 256 + octet;
        }
        return value;
    }
}
