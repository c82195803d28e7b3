/*
 * Stand-in cloud paths of the start area's jobs: version check, area-domain lookup, shop-account
 * sign-in and user info, the child-store check, registration, demo accounts, splash screens, cashier sign-in
 * and shift handover, and the master-data sync that follows a sign-in.
 * Tables: shopAccounts (password kept as its MD5, the key the app signs with; plainPassword, the password
 * itself, which the quick sign-in hands back to the app, for the accounts that have it; headOffice, the
 * head office account a child store belongs to), cashier, category,
 * categoryOption, product (a shop's rows carry its "account"), demoAccounts, appVersions,
 * splashScreens, cashierSignIns, handovers. First data: stubs/data/login.json.
 */
package cn.valririo.www.host.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import cn.valririo.www.host.CloudServer;

public class LoginRoutes implements CloudServer.Routes {
    /** The error code the app answers with its own "wrong account or password" text. */
    static final int WRONG_PASSWORD = 1032;
    static final int BAD_REQUEST = 400;

    @Override
    public void register(CloudServer server) {
        server.on("version/get", LoginRoutes::version);
        server.on("valririo-dispatch/dispatch/queryAreaDomainConfig.do", LoginRoutes::areaDomains);
        // The app reads these answers at the top level: token and isMaster, the user's fields.
        server.onFlat("auth/user/signin", LoginRoutes::signIn);
        server.onFlat("auth/user/get/info", LoginRoutes::userInfo);
        server.onFlat("myshop/v1/account/SignIn", LoginRoutes::quickSignIn);
        server.on("pos/v1/user/isChildStore", LoginRoutes::isChildStore);
        server.on("auth/user/update/info", LoginRoutes::updateInfo);
        server.on("mobile/user/add", LoginRoutes::addUser);
        server.on("auth/pad/cashier/signin", LoginRoutes::cashierSignIn);
        server.on("auth/pad/cashier/handover", LoginRoutes::handover);
        server.on("pos-api2/posClient/queryDemoAccount", call -> call.server.table("demoAccounts"));
        server.on("pos/v1/splashScreen/queryClientSplashScreens", call -> call.server.table("splashScreens"));
        server.on("pos/v1/sync/queryTable", LoginRoutes::syncTable);
    }

    /**
     * {edition, clientVersion} → the edition's offered version, or the client's own when none is offered. The system
     * property "stub.version.offered" (the start command's `set`), "<number>" or "<number> forced", offers that version
     * to every edition from then on; a forced one (quiet 1) can't be declined.
     */
    static Object version(CloudServer.Call call) throws CloudServer.ApiError {
        String edition = call.require("edition");
        String[] offered = System.getProperty("stub.version.offered", "").trim().split("\\s+");
        if (!offered[0].isEmpty()) {
            JsonObject version = new JsonObject();
            version.addProperty("number", offered[0]);
            version.addProperty("quiet", offered.length > 1 && offered[1].equals("forced") ? 1 : 0);
            version.addProperty("news", "Version " + offered[0]);
            version.addProperty("url", call.server.root() + "app/pos-" + offered[0] + ".apk");
            return version;
        }
        for (JsonElement e : call.server.table("appVersions")) {
            if (edition.equals(str(e.getAsJsonObject(), "edition"))) {
                return e;
            }
        }
        JsonObject same = new JsonObject();
        same.addProperty("number", call.str("clientVersion"));
        same.addProperty("quiet", 0);
        return same;
    }

    /** ?account= → the area domain that serves the account: this server. */
    static Object areaDomains(CloudServer.Call call) throws CloudServer.ApiError {
        call.require("account");
        JsonObject config = new JsonObject();
        config.addProperty("domain", call.server.root());
        JsonArray configs = new JsonArray();
        configs.add(config);
        return configs;
    }

    /** {account, terminalType}, signed with the account's password → {token (JSON text), isMaster}. */
    static Object signIn(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject account = findAccount(call);
        checkSignature(call, str(account, "password"));
        JsonObject token = new JsonObject();
        token.addProperty("accessToken", UUID.randomUUID().toString());
        token.addProperty("refreshToken", UUID.randomUUID().toString());
        account.addProperty("accessToken", str(token, "accessToken"));
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token.toString());
        answer.addProperty("isMaster", account.has("isMaster") && account.get("isMaster").getAsBoolean());
        return answer;
    }

    /**
     * {account: "shop account:cashier job number", password: the cashier's password, terminalType} → {name: the
     * shop account's password between "**"}, with which the app then signs in as usual (auth/user/signin).
     */
    static Object quickSignIn(CloudServer.Call call) throws CloudServer.ApiError {
        String[] parts = call.require("account").split(":", 2);
        String password = call.require("password");
        JsonObject account = shopAccount(call, parts[0]);
        boolean cashierOk = false;
        for (JsonElement e : call.server.table("cashier")) {
            JsonObject cashier = e.getAsJsonObject();
            cashierOk |= parts.length == 2 && parts[0].equals(str(cashier, "account")) && parts[1].equals(str(cashier, "jobNumber"))
                    && password.equals(str(cashier, "password")) && "1".equals(str(cashier, "enable"));
        }
        if (account == null || !cashierOk) {
            throw new CloudServer.ApiError(BAD_REQUEST, "Wrong account, job number or password");
        }
        if (str(account, "plainPassword") == null) {
            throw new CloudServer.ApiError(BAD_REQUEST, "Quick sign-in is not open to the account " + parts[0]);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("name", "**" + str(account, "plainPassword") + "**");
        return answer;
    }

    /** {account} → the account's user: id, userId, account, company, tel, email, address, industry, isMaster. */
    static Object userInfo(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject account = findAccount(call);
        JsonObject user = new JsonObject();
        for (String field : new String[]{"userId", "account", "company", "tel", "email", "address", "industry", "isMaster"}) {
            if (account.has(field)) {
                user.add(field, account.get(field));
            }
        }
        user.add("id", account.get("userId"));
        return user;
    }

    /** {account} → 1 when the account's store belongs to a head office (its headOffice names a master account), else 0. */
    static Object isChildStore(CloudServer.Call call) throws CloudServer.ApiError {
        String headOffice = str(findAccount(call), "headOffice");
        JsonObject office = headOffice == null ? null : shopAccount(call, headOffice);
        return office != null && office.has("isMaster") && office.get("isMaster").getAsBoolean() ? 1 : 0;
    }

    /** {account, tel, company, email, industry, address, source}, signed → the account's data replaced. */
    static Object updateInfo(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject account = findAccount(call);
        checkSignature(call, str(account, "password"));
        for (String field : new String[]{"tel", "company", "email", "industry", "address", "source"}) {
            if (call.body.has(field)) {
                account.add(field, call.body.get(field));
            }
        }
        return new JsonObject();
    }

    /** {account, tel, company, email, industry, address, source, encryptPassword}, signed → a new master account. */
    static Object addUser(CloudServer.Call call) throws CloudServer.ApiError {
        String name = call.require("account");
        String passwordMd5 = call.require("encryptPassword");
        checkSignature(call, passwordMd5);
        JsonArray accounts = call.server.table("shopAccounts");
        int lastUserId = 0;
        for (JsonElement e : accounts) {
            JsonObject row = e.getAsJsonObject();
            if (name.equals(str(row, "account"))) {
                throw new CloudServer.ApiError(BAD_REQUEST, "The account " + name + " is already registered");
            }
            lastUserId = Math.max(lastUserId, row.get("userId").getAsInt());
        }
        JsonObject account = new JsonObject();
        account.addProperty("account", name);
        account.addProperty("password", passwordMd5);
        account.addProperty("isMaster", true);
        account.addProperty("userId", lastUserId + 1);
        for (String field : new String[]{"tel", "company", "email", "industry", "address", "source"}) {
            if (call.body.has(field)) {
                account.add(field, call.body.get(field));
            }
        }
        accounts.add(account);
        return new JsonObject();
    }

    /** {account, cashierJobNumber, cashierPassword, loginDatetime, ...} → the enabled cashier with that password signs in. */
    static Object cashierSignIn(CloudServer.Call call) throws CloudServer.ApiError {
        String account = findAccount(call).get("account").getAsString();
        String jobNumber = call.require("cashierJobNumber");
        String password = call.require("cashierPassword");
        for (JsonElement e : call.server.table("cashier")) {
            JsonObject cashier = e.getAsJsonObject();
            if (account.equals(str(cashier, "account")) && jobNumber.equals(str(cashier, "jobNumber"))
                    && password.equals(str(cashier, "password")) && "1".equals(str(cashier, "enable"))) {
                JsonObject signIn = new JsonObject();
                signIn.addProperty("account", account);
                signIn.add("cashierUid", cashier.get("uid"));
                signIn.addProperty("loginDatetime", call.str("loginDatetime"));
                signIn.addProperty("edition", call.str("edition"));
                call.server.table("cashierSignIns").add(signIn);
                return new JsonObject();
            }
        }
        throw new CloudServer.ApiError(BAD_REQUEST, "Wrong job number or password");
    }

    /** {account, cashierUid, revolvingAmount, startDatetime, endDatetime[, cashierInputAmount]} → the shift is kept. */
    static Object handover(CloudServer.Call call) throws CloudServer.ApiError {
        findAccount(call);
        call.require("cashierUid");
        JsonObject shift = call.body.deepCopy();
        call.server.table("handovers").add(shift);
        return new JsonObject();
    }

    /**
     * {account, table, limitStart, limitSize} → one page of the table's rows that belong to the
     * account (rows without an account belong to every shop).
     */
    static Object syncTable(CloudServer.Call call) throws CloudServer.ApiError {
        String table = call.require("table");
        String account = call.str("account");
        int start = Integer.parseInt(call.require("limitStart"));
        int size = Integer.parseInt(call.require("limitSize"));
        JsonArray page = new JsonArray();
        int index = 0;
        for (JsonElement e : call.server.table(table)) {
            String owner = str(e.getAsJsonObject(), "account");
            if (owner != null && !owner.equals(account)) {
                continue;
            }
            if (index >= start && page.size() < size) {
                page.add(e);
            }
            index++;
        }
        return page;
    }

    private static JsonObject findAccount(CloudServer.Call call) throws CloudServer.ApiError {
        JsonObject account = shopAccount(call, call.require("account"));
        if (account == null) throw new CloudServer.ApiError(WRONG_PASSWORD, "Wrong account or password");
        return account;
    }

    /** The shopAccounts row of the named account, or null. */
    private static JsonObject shopAccount(CloudServer.Call call, String name) {
        for (JsonElement e : call.server.table("shopAccounts")) {
            if (name.equals(str(e.getAsJsonObject(), "account"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The app signs the JSON body it sends: X-Signature = md5(body + md5(password)). The body is
     * written back the way the app's Gson wrote it (same field order and escaping).
     */
    private static void checkSignature(CloudServer.Call call, String passwordMd5) throws CloudServer.ApiError {
        String expected = md5(CloudServer.GSON.toJson(call.body) + passwordMd5);
        if (!expected.equals(call.header("X-Signature"))) {
            throw new CloudServer.ApiError(WRONG_PASSWORD, "Wrong account or password");
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
