// Stand-in for the app's API server: api/CommonQuestion/getCommonQuestions, the FAQ of the seed.
package server;

public class CommonQuestionController {

    public static void register(TravelServer server) {
        server.openRoute("api/CommonQuestion/getCommonQuestions", call -> Reply.ok(call.store.commonQuestions));
    }
}
