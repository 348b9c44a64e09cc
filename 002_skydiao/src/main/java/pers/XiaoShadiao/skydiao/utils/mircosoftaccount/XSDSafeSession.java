/*
 * A game User whose session actions go through an outside token service named by a system
 * property. Validity checks run asynchronously and resolve to false when no service is set.
 * Joining a server is a blocking POST that throws on any reply that is not 2xx. Every request
 * carries the stored token in a bearer header.
 */
package pers.XiaoShadiao.skydiao.utils.mircosoftaccount;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.User;

/**
 * 小沙雕安全登录的会话: 令牌只交给令牌服务检查. 令牌服务的地址由设置skydiao.token.server指定,
 * 没有设置时所有检查都不通过, 也不能加入服务器.
 */
public class XSDSafeSession extends User {
    /**
     * Read once when the class loads; an empty value makes every check false and every join throw.
     */
    public static final String TOKEN_SERVER = System.getProperty("skydiao.token.server", "");
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private final String token;

    public XSDSafeSession(String name, UUID profileId, String token) {
        super(name, profileId);
        this.token = token;
    }

    public CompletableFuture<Boolean> checkTokenVaild() {
        return checkTokenVaild(getProfileId());
    }

    /** 令牌服务对这个玩家回答true时有效. */
    public CompletableFuture<Boolean> checkTokenVaild(UUID uuid) {
        if (TOKEN_SERVER.isEmpty()) return CompletableFuture.completedFuture(false);
        return HTTP.sendAsync(request("/check?uuid=" + uuid).GET().build(), HttpResponse.BodyHandlers.ofString())
                .thenApply(response -> response.statusCode() == 200 && response.body().trim().equals("true"));
    }

    /** 通过令牌服务加入服务器, 被拒绝时抛出异常. */
    public void joinServer(String serverId) {
        if (TOKEN_SERVER.isEmpty()) throw new IllegalStateException("no token server for " + getName());
        try {
            int status = HTTP.send(request("/join?uuid=" + getProfileId() + "&serverId=" + serverId).POST(HttpRequest.BodyPublishers.noBody()).build(),
                    HttpResponse.BodyHandlers.discarding()).statusCode();
            // status / 100 != 2 accepts 200 to 299: 204 passes, and 302 or 403 throw.
            if (status / 100 != 2) throw new IllegalStateException("token server refused " + getName() + ": " + status);
        } catch (java.io.IOException | InterruptedException e) {
            // Transport failures are also raised as IllegalStateException, so callers need to
            // catch only one type.
            throw new IllegalStateException("token server unreachable", e);
        }
    }

    private HttpRequest.Builder request(String path) {
        // No HTTP method is set on the builder, so each caller chooses GET or POST.
        return HttpRequest.newBuilder(URI.create(TOKEN_SERVER + path)).header("Authorization", "Bearer " + token);
    }
}
