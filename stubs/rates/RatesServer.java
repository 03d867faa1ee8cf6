// Stand-in for the Central Bank of Uzbekistan's JSON rates archive, which cannot be reached here.
// It serves rates.csv beside it, read anew on each request: its first four rows give each
// currency's Code, Ccy and names, and each row after them one publication's date and rates.
// Run from the project's root: java stubs/rates/RatesServer.java <port>
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.StringJoiner;

public class RatesServer {
    static final Path DATA = Path.of("stubs/rates/rates.csv");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            int status = 200;
            byte[] body;
            try {
                body = answer(exchange.getRequestURI().getPath().substring(1).split("/")).getBytes(StandardCharsets.UTF_8);
            } catch (RuntimeException e) {
                status = 404;
                body = new byte[0];
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /**
     * "json" is every currency's latest rate, "json/all/{date}/json" every currency's rate in force
     * on that date and "json/{CCY}/{date}/json" that currency's alone; the date is yyyy-M-d, padded
     * or not.
     */
    static String answer(String[] path) {
        LocalDate date = LocalDate.MAX;
        String ccy = null;
        if (path.length == 4 && path[0].equals("json") && path[3].equals("json")) {
            date = LocalDate.parse(path[2], DateTimeFormatter.ofPattern("u-M-d"));
            ccy = path[1].equals("all") ? null : path[1];
        } else if (!(path.length == 1 && path[0].equals("json"))) {
            throw new IllegalArgumentException("no such path");
        }
        List<String[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(DATA, StandardCharsets.UTF_8)) {
                rows.add(line.split(";"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String[] codes = rows.get(0), names = rows.get(1), uzbek = rows.get(2), english = rows.get(3);
        List<String[]> publications = new ArrayList<>(rows.subList(4, rows.size()));
        publications.sort(Comparator.comparing(row -> LocalDate.parse(row[0])));
        // The publication in force on the date is the latest one on or before it
        int p = -1;
        while (p + 1 < publications.size() && !LocalDate.parse(publications.get(p + 1)[0]).isAfter(date)) {
            p++;
        }
        StringJoiner items = new StringJoiner(",", "[", "]");
        if (p < 0) {
            return items.toString();
        }
        String[] today = publications.get(p);
        String published = LocalDate.parse(today[0]).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        for (int c = 1; c < names.length; c++) {
            if (ccy != null && !names[c].equals(ccy)) {
                continue;
            }
            BigDecimal diff = p == 0 ? BigDecimal.ZERO
                    : new BigDecimal(today[c]).subtract(new BigDecimal(publications.get(p - 1)[c]));
            items.add("{\"Code\":" + codes[c] + ",\"Ccy\":\"" + names[c] + "\",\"CcyNm_UZ\":\"" + uzbek[c]
                    + "\",\"CcyNm_EN\":\"" + english[c] + "\",\"Rate\":\"" + today[c] + "\",\"Diff\":" + diff
                    + ",\"Date\":\"" + published + "\"}");
        }
        if (ccy != null && items.length() == 2) {
            throw new IllegalArgumentException("no such currency");
        }
        return items.toString();
    }
}
