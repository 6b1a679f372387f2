// Stand-in for the family server, which can't be had here: the three calls the app makes, on the
// JDK's HTTP server. Disability certificates are kept in memory by ID card. HK card OCR can't be
// done here: a card image is read as the identity the server was started with.
package com.tencent.business.source.remote;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.tencent.business.bean.AvatarData;
import com.tencent.business.bean.OuterMainlandHKCardOCRReq;
import com.tencent.business.bean.OuterMainlandHKCardOCRResp;
import com.tencent.business.bean.QueryDisabilityCertStatusReq;
import com.tencent.business.bean.QueryDisabilityCertStatusResp;
import com.tencent.business.bean.UploadDisabilityCertReq;
import com.tencent.business.bean.UploadDisabilityCertResp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import javax.imageio.ImageIO;

public final class FamilyServer {
    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, UploadDisabilityCertReq> certs = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong();
    private final String name;
    private final String idNum;
    private final LocalDate birthDate;
    private final int gender;

    /** Serves on localhost at the port (0 for a free one), reading every card as this identity. */
    public FamilyServer(int port, String name, String idNum, LocalDate birthDate, int gender) throws IOException {
        this.name = name;
        this.idNum = idNum;
        this.birthDate = birthDate;
        this.gender = gender;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        handle("/disability/upload", UploadDisabilityCertReq.class, this::upload);
        handle("/disability/status", QueryDisabilityCertStatusReq.class, this::status);
        handle("/hkcard/ocr", OuterMainlandHKCardOCRReq.class, this::ocrHKCard);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public UploadDisabilityCertReq getCert(String idCard) {
        return certs.get(idCard);
    }

    public void stop() {
        server.stop(0);
    }

    private <T> void handle(String path, Class<T> type, Function<T, Object> call) {
        server.createContext(path, exchange -> {
            T request = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), type);
            byte[] body = gson.toJson(call.apply(request)).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    private Object upload(UploadDisabilityCertReq request) {
        certs.put(request.getIdCard(), request);
        return new UploadDisabilityCertResp(ids.incrementAndGet());
    }

    private Object status(QueryDisabilityCertStatusReq request) {
        if (!certs.containsKey(request.getIdCard())) {
            return new QueryDisabilityCertStatusResp(false, 0, "", "");
        }
        return new QueryDisabilityCertStatusResp(true, 0, "审核中", "");
    }

    private Object ocrHKCard(OuterMainlandHKCardOCRReq request) {
        if (request.getVerifyTicket() == null || request.getVerifyTicket().isBlank()) {
            return refused("INVALID_TICKET", "核验票据无效，请重新进入");
        }
        try {
            byte[] image = Base64.getDecoder().decode(request.getHkCardImage());
            if (ImageIO.read(new ByteArrayInputStream(image)) == null) {
                return refused("INVALID_IMAGE", "无法识别证件，请重新拍摄");
            }
        } catch (IllegalArgumentException | IOException e) {
            return refused("INVALID_IMAGE", "无法识别证件，请重新拍摄");
        }
        int age = Period.between(birthDate, LocalDate.now()).getYears();
        return new OuterMainlandHKCardOCRResp(UUID.randomUUID().toString(), ids.incrementAndGet(), ids.incrementAndGet(),
                0, "", 0, new AvatarData(), name, true, "", "", name, idNum, age, gender);
    }

    private static OuterMainlandHKCardOCRResp refused(String code, String reason) {
        return new OuterMainlandHKCardOCRResp("", 0, 0, 0, "", 0, new AvatarData(), "", false, code, reason, "", "", 0, 0);
    }

    /** Arguments: port, name, card number, birth date (yyyy-mm-dd), gender (1 male, 2 female). */
    public static void main(String[] args) throws IOException {
        FamilyServer server = new FamilyServer(Integer.parseInt(args[0]), args[1], args[2], LocalDate.parse(args[3]),
                Integer.parseInt(args[4]));
        System.out.println("Family server stand-in on http://localhost:" + server.getPort());
    }
}
