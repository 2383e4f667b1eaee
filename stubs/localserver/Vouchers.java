// Stands in for the app's content, voucher, tile and tile-zip servers, which can't be had here: the voucher service (validate, remove) over data/vouchers.json.
package localserver;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The voucher service behind RotherApiClient.validateVoucher / removeVoucher.
 *
 * <p>data/vouchers.json: {@code {"vouchers":[{"code":"...","guideIds":[3,7]}, ...]}}. Codes are
 * compared trimmed and case-blind.
 *
 * <p>validate(code, device) answers ValidateResponse {@code {"status":..,"guideId":..}}:
 * a known code gives status 200 and a guide id; an unknown or empty code gives status 404 and
 * guideId null (VoucherUtils shows its "voucher not valid" alert for any status other than 200).
 * A voucher for several guides hands a device its guides one after another: the first guide of
 * the voucher this device has not yet redeemed; once it has redeemed them all it starts over.
 * The guide handed out is bound to the device until the device removes the voucher.
 *
 * <p>remove(code, device) acknowledges with {@code {"status":200}} (404 for an unknown code): it
 * marks the guide bound to the device as redeemed there and forgets the binding.
 */
final class Vouchers {

    private final Map<String, List<Integer>> guidesByCode = new LinkedHashMap<>();
    /** device -> code -> guide handed out by the last validate, until removed. */
    private final Map<String, Map<String, Integer>> bound = new HashMap<>();
    /** device -> code -> guides the device has redeemed (validated, then removed). */
    private final Map<String, Map<String, Set<Integer>>> redeemed = new HashMap<>();

    @SuppressWarnings("unchecked")
    Vouchers(File file) throws IOException {
        if (!file.isFile()) return;
        Object root;
        try {
            root = Json.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException ex) {
            throw new IOException(file + ": " + ex.getMessage(), ex);
        }
        Object list = root instanceof Map ? ((Map<String, Object>) root).get("vouchers") : root;
        if (!(list instanceof List)) throw new IOException(file + ": expected a \"vouchers\" list");
        for (Object o : (List<Object>) list) {
            if (!(o instanceof Map)) continue;
            Map<String, Object> v = (Map<String, Object>) o;
            Object code = v.get("code");
            Object ids = v.get("guideIds");
            if (!(code instanceof String) || !(ids instanceof List)) {
                throw new IOException(file + ": each voucher needs \"code\" and \"guideIds\"");
            }
            List<Integer> guideIds = new ArrayList<>();
            for (Object id : (List<Object>) ids) guideIds.add(((BigDecimal) id).intValueExact());
            guidesByCode.put(normalize((String) code), Collections.unmodifiableList(guideIds));
        }
    }

    static String normalize(String code) {
        return code == null ? "" : code.trim().toUpperCase(Locale.ROOT);
    }

    Map<String, List<Integer>> all() {
        return Collections.unmodifiableMap(guidesByCode);
    }

    synchronized Map<String, Object> validate(String code, String device) {
        String c = normalize(code);
        String d = device == null ? "" : device;
        List<Integer> guideIds = guidesByCode.get(c);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (guideIds == null || guideIds.isEmpty()) {
            answer.put("status", 404);
            answer.put("guideId", null);
            return answer;
        }
        Set<Integer> done = redeemed.computeIfAbsent(d, k -> new HashMap<>())
                .computeIfAbsent(c, k -> new LinkedHashSet<>());
        Integer next = null;
        for (Integer id : guideIds) {
            if (!done.contains(id)) { next = id; break; }
        }
        if (next == null) {
            done.clear();
            next = guideIds.get(0);
        }
        bound.computeIfAbsent(d, k -> new HashMap<>()).put(c, next);
        answer.put("status", 200);
        answer.put("guideId", next);
        return answer;
    }

    synchronized Map<String, Object> remove(String code, String device) {
        String c = normalize(code);
        String d = device == null ? "" : device;
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!guidesByCode.containsKey(c)) {
            answer.put("status", 404);
            return answer;
        }
        Map<String, Integer> byCode = bound.get(d);
        Integer guide = byCode == null ? null : byCode.remove(c);
        if (guide != null) {
            redeemed.computeIfAbsent(d, k -> new HashMap<>())
                    .computeIfAbsent(c, k -> new LinkedHashSet<>()).add(guide);
        }
        answer.put("status", 200);
        return answer;
    }
}
