package cn.galvavex.mymedbanks.server;

/** What an endpoint answers: the envelope's code, message and data, or a plain HTML page. */
final class Reply {
    final int code;
    final String message;
    final Object data;
    String html;
    byte[] file;

    private Reply(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    static Reply ok(Object data) {
        return new Reply(1, "成功", data);
    }

    static Reply ok(String message, Object data) {
        return new Reply(1, message, data);
    }

    static Reply fail(int code, String message) {
        return new Reply(code, message, null);
    }

    /** A failure whose data the app still reads. */
    static Reply fail(int code, String message, Object data) {
        return new Reply(code, message, data);
    }

    /** A file to download, sent as it is. */
    static Reply file(byte[] bytes) {
        Reply reply = new Reply(1, "", null);
        reply.file = bytes;
        return reply;
    }

    static Reply page(String title, String text) {
        Reply reply = new Reply(1, title, null);
        reply.html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
        return reply;
    }
}
