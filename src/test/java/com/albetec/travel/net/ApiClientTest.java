/*
 * Tests ApiClient on raw JSON and then against the test server. The parse test turns
 * code/message/data envelopes into one model and into a list, with dates in yyyy-MM-dd HH:mm:ss,
 * and keeps the code and message of an error envelope. The request test runs verification code,
 * register and login in that order, and checks that user info is refused until the logged-in user
 * is set on the application.
 */
package com.albetec.travel.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.City;
import com.albetec.travel.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

import server.TravelServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Test
    public void parsesEnvelopesIntoModelsWithTheServerDateFormat() throws Exception {
        ResultJson user = ApiClient.parseObject(
                "{\"code\":200,\"message\":\"ok\",\"data\":{\"userId\":7,\"nickname\":\"An\",\"birthdate\":\"1990-05-04 08:30:00\"}}",
                User.class);
        assertEquals(200, user.getCode());
        User data = (User) user.getData();
        assertEquals(Long.valueOf(7), data.getUserId());
        // Formatting the parsed date with the same pattern gives back the input text, so the
        // parser used the server's date format.
        assertEquals("1990-05-04 08:30:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data.getBirthdate()));

        ResultListJson cities = ApiClient.parseList(
                "{\"code\":200,\"data\":[{\"cityName\":\"杭州市\"},{\"cityName\":\"苏州市\"}]}", City.class);
        assertEquals(2, cities.getData().size());
        assertEquals("苏州市", ((City) cities.getData().get(1)).getCityName());

        ResultJson error = ApiClient.parseObject("{\"code\":500,\"message\":\"服务器错误\",\"data\":null}", User.class);
        assertEquals(500, error.getCode());
        assertEquals("服务器错误", error.getMessage());
        // An error envelope with a null data field still gives its code and message, and getData
        // returns null.
        assertNull(error.getData());
    }

    @Test
    public void registersLogsInAndReadsTheUserBackWithItsToken() throws Exception {
        TravelServer server = AppTestSupport.server();
        ApiClient api = ApiClient.getInstance(RuntimeEnvironment.getApplication());
        // Clears the current user so that the first calls go out with no token.
        ZHYApplication.setCurrentUser(null);
        String mobile = "13900001111";

        // Asks the server to issue a code for the number, using type=1.
        assertEquals(200, api.requestObjectWithParam("api/VerificationCode/sentValicode?mobile=" + mobile + "&type=1", "", Object.class).getCode());
        ResultJson registered = api.requestObjectWithForm("api/user/userRegist", "mobile=" + mobile + "&password=secret1&code="
                + server.lastCode(mobile) + "&cityName=", User.class);
        // The server's message is the assertion message, so a failed registration shows its
        // reason.
        assertEquals(registered.getMessage(), 200, registered.getCode());

        ResultJson wrong = api.requestObjectWithForm("api/user/mobileLogin", "mobile=" + mobile + "&password=nope", User.class);
        assertEquals("密码错误", wrong.getMessage());
        // Without a current user, user info is refused with the token-required message.
        assertEquals("请携带 token 令牌", api.requestObjectWithParam("api/user/getUserInfo", "", User.class).getMessage());

        ResultJson login = api.requestObjectWithForm("api/user/mobileLogin", "mobile=" + mobile + "&password=secret1", User.class);
        // Setting the logged-in user lets the next request carry that user's token.
        ZHYApplication.setCurrentUser((User) login.getData());
        ResultJson me = api.requestObjectWithParam("api/user/getUserInfo", "", User.class);
        assertEquals(200, me.getCode());
        assertEquals(mobile, ((User) me.getData()).getMobile());
    }
}
