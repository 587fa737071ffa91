/*
 * Drives the reliable-messaging library end to end against an in-process HttpServer, and checks
 * its response rules and queues on their own. The static serve handler answers from ROUTES, gives
 * fixed answers for the download file and can hold one POST on a latch; it records every request
 * into REQUESTS and LOG. The shared Recorder callback records acknowledgements into ACKS and LOG.
 * Tests poll these maps with waitFor instead of joining the library's threads, and they prove
 * ordering by comparing positions in LOG. Each test uses its own paths, so entries that stay in
 * the static maps from other tests never collide.
 */
package com.torrarex.android.simplyreliable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torrarex.android.simplyreliable.db.SimplyReliableDbHelper;
import com.torrarex.android.simplyreliable.message.DeleteMessageCallback;
import com.torrarex.android.simplyreliable.message.GetMessageCallback;
import com.torrarex.android.simplyreliable.message.HeadMessageCallback;
import com.torrarex.android.simplyreliable.message.InternalMessage;
import com.torrarex.android.simplyreliable.message.Message;
import com.torrarex.android.simplyreliable.message.MultiPartGetMessageCallback;
import com.torrarex.android.simplyreliable.message.OutMessage;
import com.torrarex.android.simplyreliable.message.PostMessageCallback;
import com.torrarex.android.simplyreliable.message.PutMessageCallback;
import com.torrarex.android.simplyreliable.message.RedirectionCallback;
import com.torrarex.android.simplyreliable.message.StreamingResponseCallback;
import com.torrarex.android.simplyreliable.message.resthttp.DeleteMessage;
import com.torrarex.android.simplyreliable.message.resthttp.GetMessage;
import com.torrarex.android.simplyreliable.message.resthttp.HeadMessage;
import com.torrarex.android.simplyreliable.message.resthttp.Header;
import com.torrarex.android.simplyreliable.message.resthttp.MultiPartGetMessage;
import com.torrarex.android.simplyreliable.message.resthttp.PostMessage;
import com.torrarex.android.simplyreliable.message.resthttp.PutMessage;
import com.torrarex.android.simplyreliable.message.resthttp.Resource;
import com.torrarex.android.simplyreliable.message.resthttp.exception.InvalidResponseCodeException;
import com.torrarex.android.simplyreliable.queues.InternalMsgQueue;
import com.torrarex.android.simplyreliable.queues.OutboundQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The library against a real HTTP server on 127.0.0.1. The infra is a process-wide singleton with
 * its own threads, so it is started once and only pointed at this server in every test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimplyReliableInfraTest {

    /** Server and callback events, in the order they happened: "req METHOD /path", "ack ...", "error ...". */
    static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());
    /** Per "METHOD /path": the request seen by the server, and what the callback got. */
    static final Map<String, String[]> REQUESTS = new ConcurrentHashMap<>();
    static final Map<String, List<Object>> ACKS = new ConcurrentHashMap<>();
    /** Per "METHOD /path": status code and body the server answers. */
    static final Map<String, Object[]> ROUTES = new ConcurrentHashMap<>();
    /**
     * Twenty bytes served as the download; its length gives the HEAD Content-Length and the
     * expected range "bytes=0-19".
     */
    static final byte[] FILE = "0123456789abcdefghij".getBytes(StandardCharsets.UTF_8);
    /**
     * A count of zero lets serve pass at once; the dependency test swaps in a latch of one to keep
     * POST /dep/a unanswered until it counts down.
     */
    static CountDownLatch held = new CountDownLatch(0);
    /**
     * Static and never stopped, so one server on one port serves every test in the JVM.
     */
    static HttpServer server;

    SimplyReliableInfra infra;

    @Before
    public void setUp() throws IOException {
        // Only the first setUp creates the server; later ones reuse it and only re-point the
        // infra.
        if (server == null) {
            // Port 0 lets the system pick a free port, which is read back below to build the root
            // URL.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", SimplyReliableInfraTest::serve);
            // A cached pool runs each exchange on its own thread, so a request held on the latch
            // does not stop the others from being answered.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        String root = "http://127.0.0.1:" + server.getAddress().getPort();
        HashMap<String, String> headers = new HashMap<>();
        // Every request must carry this header: the tests assert "t1" as the first recorded value
        // of each request.
        headers.put("X-Tenant", "t1");
        infra = SimplyReliableInfra.init(root, headers, RuntimeEnvironment.getApplication());
        // Another test in this JVM may have created the singleton first, or left it offline: point it
        // here again and report the network up, as ConnChangeSimplyReliableReceiver does.
        infra.setRootUrl(root);
        infra.setCustomHttpHeaders(headers);
        infra.addInternalMessageAcquiringLock(InternalMessage.createInternalMsgForConnectionChange(1));
    }

    /**
     * Five kinds of message are sent; POST and PUT are linked so that the PUT waits for the POST's
     * ack.
     */
    @Test
    public void postPutGetDeleteAndDownloadReachTheServerQueuedInTheDatabase() throws Exception {
        ROUTES.put("POST /job/items", new Object[]{201, "{\"id\":7,\"name\":\"created\"}"});
        ROUTES.put("PUT /job/items/7", new Object[]{200, "{\"id\":7,\"name\":\"updated\"}"});
        ROUTES.put("GET /job/items/7", new Object[]{200, "{\"id\":7,\"name\":\"read\"}"});
        ROUTES.put("DELETE /job/items/7", new Object[]{200, ""});
        File target = new File(infra.getAppContext().getFilesDir(), "photo.bin");

        // Item(0, "new") is serialized to the JSON body asserted below, and the 201 answer is
        // parsed back into an Item.
        OutMessage post = infra.createPostOutMessage(new Resource("job/items"), new Item(0, "new"), Item.class,
                (PostMessageCallback) REC);
        sendLinked(post, infra.createPutOutMessage(new Resource("job/items", "7"), new Item(7, "updated"), Item.class,
                (PutMessageCallback) REC));
        infra.sendMessage(infra.createGetOutMessage(new Resource("job/items", "7"), Item.class, REC));
        infra.sendMessage(infra.createDeleteOutMessage(new Resource("job/items", "7"), REC));
        // The download goes through a HEAD for the size and then a ranged GET, and both are
        // asserted below.
        infra.sendMessage(infra.createMultiPartGetOutMessage(new Resource("files", "photo"), REC, target.getPath()));

        String[] keys = {"POST /job/items", "PUT /job/items/7", "GET /job/items/7", "DELETE /job/items/7",
                "GET /files/photo"};
        // Blocks until every one of the five callbacks has run, failing after 15 seconds with the
        // event log.
        waitFor(() -> Arrays.stream(keys).allMatch(ACKS::containsKey));
        for (String key : keys) {
            assertEquals(key, "t1", REQUESTS.get(key)[0]);
            // The second recorded value is true only if the message was still stored when its
            // callback ran, so a message is persisted until after it is acknowledged.
            assertEquals(key + " was in the database when acknowledged", true, ACKS.get(key).get(1));
        }
        assertEquals("t1", REQUESTS.get("HEAD /files/photo")[0]);
        assertEquals("{\"id\":0,\"name\":\"new\"}", REQUESTS.get("POST /job/items")[1]);
        assertEquals("application/json", REQUESTS.get("PUT /job/items/7")[2]);
        assertEquals("created", ((Item) ACKS.get("POST /job/items").get(0)).name);
        assertEquals("updated", ((Item) ACKS.get("PUT /job/items/7").get(0)).name);
        assertEquals("read", ((Item) ACKS.get("GET /job/items/7").get(0)).name);
        assertEquals(target, ACKS.get("GET /files/photo").get(0));
        // With 20 bytes advertised by HEAD, the library asks for the whole file as bytes 0 to 19.
        assertEquals("bytes=0-19", REQUESTS.get("GET /files/photo")[3]);
        assertArrayEquals(FILE, Files.readAllBytes(target.toPath()));
        // The dependent PUT reached the server only after the POST had been acknowledged.
        assertTrue(LOG.indexOf("ack POST /job/items") < LOG.indexOf("req PUT /job/items/7"));
        // Once all callbacks have run, every message is eventually removed from the store.
        waitFor(() -> db().findAllOrderedByCreation(true).isEmpty());
    }

    @Test
    public void dependentWaitsForItsParentAndIsDroppedWithARefusedOne() throws Exception {
        ROUTES.put("POST /dep/a", new Object[]{201, "{\"id\":1}"});
        ROUTES.put("POST /dep/b", new Object[]{200, "{\"id\":2}"});
        ROUTES.put("DELETE /dep/a-child", new Object[]{200, ""});
        ROUTES.put("DELETE /dep/b-child", new Object[]{200, ""});
        // From here on, the server keeps POST /dep/a open until held.countDown below.
        held = new CountDownLatch(1);
        OutMessage parent = infra.createPostOutMessage(new Resource("dep/a"), new Item(1, "a"), Item.class,
                (PostMessageCallback) REC);
        OutMessage child = sendLinked(parent, infra.createDeleteOutMessage(new Resource("dep/a-child"), REC));

        waitFor(() -> REQUESTS.containsKey("POST /dep/a"));
        // Gives the child time to be sent wrongly; it must stay ready to be sent and stay stored
        // while the parent is unanswered.
        Thread.sleep(300);
        assertFalse(REQUESTS.containsKey("DELETE /dep/a-child"));
        assertEquals(Message.STATE_READY_TO_BE_SENT, child.getState().getCurrentState());
        assertNotNull(db().findByTransactionId(child.getTransactionId(), true));
        // Releases the parent's answer; the child may go only after the parent's ack.
        held.countDown();
        waitFor(() -> ACKS.containsKey("DELETE /dep/a-child"));
        assertTrue(LOG.indexOf("ack POST /dep/a") < LOG.indexOf("req DELETE /dep/a-child"));
        // replayed from the store after a restart, a message that depends on the finished parent may go: the
        // factory still holds the parent, done
        OutMessage replayed = new DeleteMessage(new Resource("dep/a-replayed"));
        replayed.addDependency(parent);
        replayed.recoverTransientProperties();
        assertTrue(replayed.isAllMsgDependencyFulfilled());

        // POST accepts 201/204/303 only: a 200 goes to the error callback and takes the dependent with it.
        OutMessage refused = infra.createPostOutMessage(new Resource("dep/b"), new Item(2, "b"), Item.class,
                (PostMessageCallback) REC);
        OutMessage orphan = sendLinked(refused, infra.createDeleteOutMessage(new Resource("dep/b-child"), REC));
        // A refused parent destroys its dependent without ever sending it.
        waitFor(() -> orphan.getState().getCurrentState() == Message.STATE_DESTROYED);
        assertTrue(LOG.contains("error POST /dep/b 200"));
        assertFalse(ACKS.containsKey("POST /dep/b"));
        assertFalse(REQUESTS.containsKey("DELETE /dep/b-child"));
        // Neither the refused parent nor its dropped dependent stays in the store.
        assertNull(db().findByTransactionId(refused.getTransactionId(), true));
        assertNull(db().findByTransactionId(orphan.getTransactionId(), true));
    }

    /**
     * Each row holds a message, the codes it must accept and the codes it must refuse. The same
     * object is reused, with only its status code changed, and no request is made.
     */
    @Test
    public void eachKindAcceptsOnlyItsStatusCodes() throws Exception {
        Resource r = new Resource("codes");
        Object[][] table = {
                {new PostMessage(r, new Item(1, "a"), Item.class, (PostMessageCallback) REC), new int[]{201, 204, 303}, new int[]{200, 202}},
                {new PutMessage(r, new Item(1, "a"), Item.class, (PutMessageCallback) REC), new int[]{200, 204, 303}, new int[]{201}},
                {new GetMessage(r, Item.class, (GetMessageCallback) REC), new int[]{204}, new int[]{201, 206}},
                {new DeleteMessage(r, REC), new int[]{200, 204}, new int[]{201}},
                {new MultiPartGetMessage(r, REC, "/unused"), new int[]{200, 206, 204}, new int[]{201}},
                {new HeadMessage(r, REC), new int[]{200}, new int[]{204}},
        };
        for (Object[] row : table) {
            OutMessage m = (OutMessage) row[0];
            for (int code : (int[]) row[1]) {
                m.setStatusCode(code);
                // An accepted code makes handleResponse return true.
                assertTrue(m.getRequestMethod() + " " + code, m.handleResponse());
            }
            for (int code : (int[]) row[2]) {
                m.setStatusCode(code);
                try {
                    m.handleResponse();
                    fail(m.getRequestMethod() + " accepted " + code);
                } catch (InvalidResponseCodeException e) {
                    // A refused code throws, and the exception carries back the exact code that
                    // was refused.
                    assertEquals(code, e.getInvalidResponseCode());
                }
            }
        }
        // a GET with a response type hands its answer on parsed: an observer of the raw stream is refused
        StreamingResponseCallback raw = new StreamingResponseCallback() {
            public Map<String, Object> handleOkResponse(OutMessage msg, InputStream rawStream) {
                return null;
            }

            public void handleErrorResponse(OutMessage msg, String contentType, String body, int statusCode) {
            }

            public void handleConnectivityError(OutMessage msg) {
            }

            public void handleMissingObjects(Map<String, Object> missingObjects) {
            }
        };
        assertFalse(new GetMessage(r, Item.class).isValidCallback(raw));
        assertTrue(new GetMessage(r).isValidCallback(raw));
    }

    /**
     * Timestamps 30, 10, 20, 10 must come out as indexes 1, 3, 2, 0: the ascending time order,
     * with the two 10s in the order they arrived.
     */
    @Test
    public void queuesInsertInSortedPlaceKeepingArrivalOrderOfEquals() throws Exception {
        OutboundQueue outbound = new OutboundQueue();
        List<OutMessage> added = new ArrayList<>();
        for (long timestamp : new long[]{30, 10, 20, 10}) {
            OutMessage m = new DeleteMessage(new Resource("t" + added.size()));
            m.setTimestamp(timestamp);
            added.add(m);
            outbound.addMsg(m);
        }
        OutboundQueue.OutboundQueueIterator it = outbound.iterator();
        for (int i : new int[]{1, 3, 2, 0}) {
            // Checks identity, not equality, so the very message objects added are the ones
            // returned.
            assertTrue(it.getNext() == added.get(i));
        }

        // The internal queue is shared with the running consumer: hold its lock while filling and draining it.
        InternalMsgQueue internal = InternalMsgQueue.getInstance();
        // Waits until the running consumer has drained the queue, so the four messages below are
        // the only ones getMsg can return.
        waitFor(internal::isEmpty);
        internal.getLock().lock();
        try {
            // Times 20, 10 and 10, plus a connection-change message that is expected first, ahead
            // of all the timed messages.
            InternalMessage late = new InternalMessage(added.get(0), 20L);
            InternalMessage early = new InternalMessage(added.get(1), 10L);
            InternalMessage early2 = new InternalMessage(added.get(2), 10L);
            InternalMessage urgent = InternalMessage.createInternalMsgForConnectionChange(1);
            for (InternalMessage m : new InternalMessage[]{late, early, early2, urgent}) {
                // The lock is already held, so the variant that does not lock is used.
                internal.addMsgWithoutLock(m);
            }
            for (InternalMessage m : new InternalMessage[]{urgent, early, early2, late}) {
                assertTrue(internal.getMsg() == m);
            }
        } finally {
            internal.getLock().unlock();
        }
    }

    /**
     * Sends parent, then child depending on it, while the internal queue is locked: both are queued
     * before the parent can finish (a child queued after its parent's ack would wait for ever).
     */
    private OutMessage sendLinked(OutMessage parent, OutMessage child) {
        InternalMsgQueue.getInstance().getLock().lock();
        try {
            infra.sendMessage(parent);
            child.addDependency(parent);
            infra.sendMessage(child);
        } finally {
            // Unlocked in finally so that a failing send cannot leave the consumer blocked for
            // later tests.
            InternalMsgQueue.getInstance().getLock().unlock();
        }
        return child;
    }

    private static SimplyReliableDbHelper db() {
        // Opens the store with the infra singleton's context, so it is the same database the
        // library writes.
        return SimplyReliableDbHelper.getInstance(SimplyReliableInfra.getInstance().getAppContext());
    }

    /**
     * Polls every 20 ms for up to 15 seconds, then fails with the whole event log to show what did
     * happen.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; events: " + LOG);
            }
            Thread.sleep(20);
        }
    }

    /**
     * The key is the method plus the path, without the query string, and it matches the keys used
     * in ROUTES, REQUESTS and ACKS.
     */
    private static void serve(HttpExchange ex) throws IOException {
        String key = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String range = ex.getRequestHeaders().getFirst("Range");
        // Recorded values in order: tenant header, body, Content-Type, Range; missing headers are
        // recorded as null.
        REQUESTS.put(key, new String[]{ex.getRequestHeaders().getFirst("X-Tenant"), body,
                ex.getRequestHeaders().getFirst("Content-Type"), range});
        // Logged before answering, so "req" always precedes the matching "ack" in LOG.
        LOG.add("req " + key);
        // Only this request waits on the latch; the 15-second limit keeps a forgotten latch from
        // hanging the server thread for ever.
        if (key.equals("POST /dep/a")) {
            try {
                held.await(15, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and answers anyway.
                Thread.currentThread().interrupt();
            }
        }
        if (key.equals("HEAD /files/photo")) {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            ex.getResponseHeaders().set("Content-Length", String.valueOf(FILE.length));
            // A length of -1 sends headers only, which is what a HEAD answer needs.
            ex.sendResponseHeaders(200, -1);
        } else if (key.equals("GET /files/photo")) {
            // Like any server: a Range in another form than "bytes=from-to" is ignored.
            boolean partial = range != null && range.matches("bytes=\\d+-\\d*");
            // For "bytes=0-19" the number before the dash is 0, so all 20 bytes go out with 206;
            // for "bytes=5-" it is 5, and 15 bytes are sent.
            int from = partial ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
            ex.sendResponseHeaders(partial ? 206 : 200, FILE.length - from);
            ex.getResponseBody().write(FILE, from, FILE.length - from);
        } else {
            // Paths without a route get 404 "no route", so an unexpected request shows up as an
            // error instead of a hang.
            Object[] route = ROUTES.getOrDefault(key, new Object[]{404, "no route"});
            byte[] out = ((String) route[1]).getBytes(StandardCharsets.UTF_8);
            // An empty body such as the DELETE routes' "" is sent as -1 (no body); the exchange
            // treats a length of 0 as chunked instead.
            ex.sendResponseHeaders((Integer) route[0], out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        }
        // Ends the exchange, so the library's connection sees the complete answer.
        ex.close();
    }

    /**
     * Payload and response type of the JSON messages; its two fields become the id and name keys
     * in the request and response bodies.
     */
    static class Item implements Serializable {
        long id;
        String name;

        Item(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * One instance serves as the callback of every message; the casts at the call sites pick the
     * create method overload for each kind.
     */
    static final Recorder REC = new Recorder();

    /** One serializable callback of every kind; it records into the static maps above. */
    static class Recorder implements PostMessageCallback, PutMessageCallback, GetMessageCallback<Object>,
            DeleteMessageCallback, MultiPartGetMessageCallback, HeadMessageCallback, RedirectionCallback {

        /**
         * Every success callback ends here, keyed like the server's requests, and it returns null
         * in each case.
         */
        private static Map<String, Object> ack(OutMessage msg, Object response) {
            String key = msg.getRequestMethod() + " " + msg.getResourcePath();
            // A zero transaction id counts as not stored, without a database lookup.
            boolean stored = msg.getTransactionId() != 0
                    && db().findByTransactionId(msg.getTransactionId(), true) != null;
            ACKS.put(key, Arrays.asList(response, stored));
            LOG.add("ack " + key);
            return null;
        }

        @Override
        public Map<String, Object> handleOkResponse(OutMessage msg, Object response) {
            return ack(msg, response);
        }

        @Override
        public Map<String, Object> handleOkResponse(OutMessage msg) {
            return ack(msg, null);
        }

        @Override
        public Map<String, Object> handleOkResponse(OutMessage msg, File file) {
            return ack(msg, file);
        }

        @Override
        public Map<String, Object> handleOkResponse(OutMessage msg, List<Header> headers) {
            return ack(msg, headers);
        }

        @Override
        public void handleRedirectionResponse(OutMessage msg, String redirectionUrl) {
            // A redirection is recorded like an ack, with the URL as its value.
            ack(msg, redirectionUrl);
        }

        @Override
        public void handleErrorResponse(OutMessage msg, String contentType, String body, int statusCode) {
            // Recorded as "error METHOD path code", the form the dependency test looks for in LOG.
            LOG.add("error " + msg.getRequestMethod() + " " + msg.getResourcePath() + " " + statusCode);
        }

        @Override
        public void handleConnectivityError(OutMessage msg) {
            // Logged by path alone; no test waits on it, but it shows up in a waitFor failure
            // message.
            LOG.add("unreachable " + msg.getResourcePath());
        }

        @Override
        public void handleMissingObjects(Map<String, Object> missingObjects) {
        }
    }
}
