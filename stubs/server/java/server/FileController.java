// Stand-in for the app's API server: uploads (api/FileUpload/fileUpload with part "file",
// api/FileUpload/fileUploads with parts "files") and the files themselves, uploaded or seed media,
// served as <base URL>files/<name>.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileController {

    public static void register(TravelServer server) {
        server.route("api/FileUpload/fileUpload", FileController::fileUpload);
        server.route("api/FileUpload/fileUploads", FileController::fileUploads);
        server.openRoute("files/", FileController::file);
    }

    static Reply fileUpload(Call call) {
        List<Call.Part> parts = call.parts("file");
        if (parts.isEmpty() || parts.get(0).bytes.length == 0) {
            return Reply.fail("请选择文件");
        }
        return Reply.ok(appFile(call.server, save(call, parts.get(0))));
    }

    static Reply fileUploads(Call call) {
        List<Call.Part> parts = call.parts("files");
        if (parts.isEmpty()) {
            return Reply.fail("请选择文件");
        }
        List<Map<String, Object>> files = new ArrayList<>();
        for (Call.Part part : parts) {
            if (part.bytes.length == 0) {
                return Reply.fail("请选择文件");
            }
        }
        for (Call.Part part : parts) {
            files.add(appFile(call.server, save(call, part)));
        }
        return Reply.ok(files);
    }

    private static Store.StoredFile save(Call call, Call.Part part) {
        String extension = ".jpg";
        if (part.fileName != null && part.fileName.lastIndexOf('.') >= 0) {
            extension = part.fileName.substring(part.fileName.lastIndexOf('.')).toLowerCase();
        }
        return call.store.addFile("upload-" + (call.store.files.size() + 1) + extension, part.bytes);
    }

    static Reply file(Call call) {
        Store.StoredFile file = call.store.filesByName.get(call.path.substring("files/".length()));
        if (file == null) {
            return Reply.notFound();
        }
        return Reply.raw(200, file.contentType, file.bytes);
    }

    // the AppFile the app reads: fileId, fileUrl (path on this server) and completeUrl
    static Map<String, Object> appFile(TravelServer server, Store.StoredFile file) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("fileId", file.fileId);
        view.put("fileName", file.name);
        view.put("fileUrl", "files/" + file.name);
        view.put("completeUrl", server.url(file.name));
        return view;
    }
}
