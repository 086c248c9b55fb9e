/*
 * End-to-end Robolectric tests of the account screens against a local test server: registration
 * across its steps and pickers, password reset by SMS code, changing the password and the mobile
 * number from settings, and editing one's own profile. Each test drives real activities by tapping
 * and typing and checks the toasts and dialogs they show. It then reads the server-side store to
 * check what was saved, often ending with a login that proves the new credentials. Robolectric
 * does not deliver activity results by itself, so the private helpers replay those steps.
 */
package com.dradevel.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradevel.cn.activity.HomeActivity;
import com.dradevel.cn.activity.LoginActivity;
import com.dradevel.cn.db.DBAdapter;
import com.dradevel.cn.demand.activity.ChangeNumActivity;
import com.dradevel.cn.demand.activity.ChangePasswordActivity;
import com.dradevel.cn.demand.activity.CompanyNatureActivity;
import com.dradevel.cn.demand.activity.FindPassword1;
import com.dradevel.cn.demand.activity.FindPassword2;
import com.dradevel.cn.demand.activity.JobSelectorActivity;
import com.dradevel.cn.demand.activity.ManageEntityActivity;
import com.dradevel.cn.demand.activity.PerDetailActivity;
import com.dradevel.cn.demand.activity.RegisterOneActivity;
import com.dradevel.cn.demand.activity.RegisterThreeActivity;
import com.dradevel.cn.demand.activity.RegisterTwoActivity;
import com.dradevel.cn.demand.activity.ServiceProtocolActivity;
import com.dradevel.cn.demand.activity.SetActivity;
import com.dradevel.cn.demand.activity.SetPasswordActivity;
import com.dradevel.cn.demand.activity.WineClassActivity;
import com.dradevel.cn.demand.activity.WineCountryActivity;
import com.dradevel.cn.entity.UserInfo;
import com.dradevel.cn.server.MiluServer;
import com.dradevel.cn.server.Store.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** Jobs 4-7 of issue 9: register, forgotten password, change password and number, edit one's profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTestCase {

	/**
	 * NEW is a mobile number that no account uses when a test starts, and NEW_PASS is the password
	 * set or changed to; the mismatch checks use a value one character off from it.
	 */
	private static final String NEW = "13900000009", NEW_PASS = "xin888";

	@Test
	public void registerThroughEveryStepThenLogIn() throws Exception {
		// Registration starts from the login screen's link and goes through three form steps, the
		// agreement and the password step.
		click(launch(LoginActivity.class), R.id.tv_register);
		RegisterOneActivity one = follow(RegisterOneActivity.class);
		avatar(one);
		type(one, R.id.et_name, "赵新");
		type(one, R.id.et_milu, "zhaoxin9");
		type(one, R.id.et_email, "zhaoxin@example.com");
		click(one, R.id.rl_sex);
		popupTap(R.id.male_text);
		click(one, R.id.rl_city);
		place("广东", "广州");
		// The city row shows the province and the city joined by one space.
		assertEquals("广东 广州", text(one, R.id.tv_city));
		click(one, R.id.tv_step);

		RegisterTwoActivity two = follow(RegisterTwoActivity.class);
		type(two, R.id.et_name, "新酒坊");
		click(two, R.id.rl_job);
		JobSelectorActivity job = follow(JobSelectorActivity.class);
		tapText(job.findViewById(R.id.job_type), "销售");
		tapText(job.findViewById(R.id.job_detail), "销售经理");
		// Each picker finishes with its result, and handBack delivers it so the second step can
		// fill in its rows.
		handBack(two, job);
		click(two, R.id.company_natrue_selector);
		CompanyNatureActivity nature = follow(CompanyNatureActivity.class);
		tapText(nature.findViewById(R.id.eg_natrue), "民营企业");
		click(nature, R.id.activity_base_right_id);
		handBack(two, nature);
		click(two, R.id.rl_entity);
		ManageEntityActivity entity = follow(ManageEntityActivity.class);
		tapText(entity.findViewById(R.id.eg_entity), "进口商");
		click(entity, R.id.tv_step);
		handBack(two, entity);
		assertEquals("销售 销售经理", text(two, R.id.job_detail_select));
		assertEquals("民营企业", text(two, R.id.comany_nature_text));
		assertEquals("进口商", text(two, R.id.tv_entity));
		click(two, R.id.tv_step);

		RegisterThreeActivity three = follow(RegisterThreeActivity.class);
		click(three, R.id.rl_address);
		place("浙江", "杭州");
		click(three, R.id.rl_country);
		WineCountryActivity country = follow(WineCountryActivity.class);
		tapText(country.findViewById(R.id.eg_country), "法国");
		// The typed country is kept alongside the ticked one.
		type(country, R.id.other_country, "格鲁吉亚");
		click(country, R.id.tv_step);
		handBack(three, country);
		click(three, R.id.rl_class);
		WineClassActivity wineClass = follow(WineClassActivity.class);
		tapText(wineClass.findViewById(R.id.eg_class), "红葡萄酒");
		click(wineClass, R.id.tv_step);
		handBack(three, wineClass);
		assertEquals("法国 格鲁吉亚", text(three, R.id.tv_country));
		assertEquals("红葡萄酒", text(three, R.id.tv_entity));
		// The place chosen through the popup shows as a list row in the same "province city" form.
		find(three.findViewById(R.id.lv_citys), "浙江 杭州");
		click(three, R.id.tv_step);

		ServiceProtocolActivity protocol = follow(ServiceProtocolActivity.class);
		click(protocol, R.id.activity_base_right_id);
		SetPasswordActivity set = follow(SetPasswordActivity.class);
		type(set, R.id.et_phone, NEW);
		click(set, R.id.btn_verify);
		waitForToast("验证码已发送");
		// The code is read from the store only after the sent toast, because no code exists before
		// it is sent.
		type(set, R.id.et_verity, store.smsCode(NEW));
		type(set, R.id.et_password, NEW_PASS);
		type(set, R.id.et_repeat_password, NEW_PASS);
		click(set, R.id.tv_step);
		tapDialog("恭喜您已成功注册迷露账号", R.id.btn_true);
		follow(HomeActivity.class);

		// Saved format: picker choices are JSON string arrays, the position is [type, detail], a
		// typed country follows the ticked ones with the 其他: prefix, locations are [province,
		// city] pairs, and the place is stored as ids from the app's local database.
		User u = store.user(NEW);
		DBAdapter db = DBAdapter.createDBAdapter(app());
		assertEquals("赵新|zhaoxin9|男|zhaoxin@example.com|新酒坊", u.name + "|" + u.milu + "|" + u.sex + "|" + u.email + "|" + u.cname);
		assertEquals(db.getProvinceId("广东") + "/" + db.getCityId("广州"), u.province_id + "/" + u.city_id);
		assertEquals("[\"销售\",\"销售经理\"]", u.cposition);
		assertEquals("[\"民营企业\"]|[\"进口商\"]", u.ctype + "|" + u.centity);
		assertEquals("[\"法国\",\"其他:格鲁吉亚\"]|[\"红葡萄酒\"]", u.country + "|" + u.category);
		assertEquals("[[\"浙江\",\"杭州\"]]", u.location);
		// The avatar went through the upload, so the server holds a path under upload/.
		assertTrue(u.avatar, u.avatar.startsWith("upload/"));
		// A login with the new number and password proves the account works.
		login(NEW, NEW_PASS);
	}

	@Test
	public void registerTellsMissingFieldsAndRefusals() throws Exception {
		RegisterOneActivity one = launch(RegisterOneActivity.class);
		// The toasts show the order of checks: avatar, user name, the ID format (an underscore is
		// refused), city, then email; each is checked only after the ones before it pass.
		click(one, R.id.tv_step);
		waitForToast("请上传头像");
		avatar(one);
		click(one, R.id.tv_step);
		waitForToast("用户名不能为空");
		type(one, R.id.et_name, "赵新");
		type(one, R.id.et_milu, "zhao_xin");
		click(one, R.id.tv_step);
		waitForToast("迷露号为12位字母或数字");
		type(one, R.id.et_milu, "zhaoxin9");
		type(one, R.id.et_email, "zhaoxin");
		click(one, R.id.rl_sex);
		popupTap(R.id.female_text);
		click(one, R.id.rl_city);
		// Closing the place popup without tapping leaves the city unset, so the city toast comes
		// before the one for the bad email typed above.
		popup().dismiss();
		click(one, R.id.tv_step);
		waitForToast("请选择所在城市");
		click(one, R.id.rl_city);
		place("浙江", "杭州");
		click(one, R.id.tv_step);
		waitForToast("邮箱格式不对");

		UserInfo info = new UserInfo();
		// The head path points to a file that does not exist; the password step is opened directly
		// with this minimal info.
		info.setHead(new File(app().getCacheDir(), "none.jpg").getPath());
		SetPasswordActivity set = launch(SetPasswordActivity.class,
				new Intent(app(), SetPasswordActivity.class).putExtra("info", info));
		// SELLER already has an account, so the code request is refused.
		type(set, R.id.et_phone, SELLER);
		click(set, R.id.btn_verify);
		waitForToast("该手机号已注册");
		type(set, R.id.et_phone, NEW);
		type(set, R.id.et_password, NEW_PASS);
		type(set, R.id.et_repeat_password, "xin889");
		click(set, R.id.tv_step);
		waitForToast("两次输入密码不一致");
		// A mismatch clears the repeated password field.
		assertEquals("", text(set, R.id.et_repeat_password));
		type(set, R.id.et_repeat_password, NEW_PASS);
		type(set, R.id.et_verity, "123456");
		click(set, R.id.tv_step);
		waitForToast("验证码错误");
		// After the wrong code, nothing was registered under NEW.
		assertNull(store.user(NEW));
	}

	@Test
	public void forgottenPasswordIsResetWithSmsCode() {
		click(launch(LoginActivity.class), R.id.tv_forget_password);
		FindPassword1 one = follow(FindPassword1.class);
		type(one, R.id.phone_number_edit, BUYER);
		click(one, R.id.yanzheng_number_send);
		waitForToast("验证码已发送");
		type(one, R.id.yanzheng_number_edit, store.smsCode(BUYER));
		click(one, R.id.activity_base_right_id);
		FindPassword2 two = follow(FindPassword2.class);
		type(two, R.id.phone_number_edit, NEW_PASS);
		type(two, R.id.phone_number_confirm_edit, NEW_PASS);
		click(two, R.id.activity_base_right_id);
		tapDialog("您已成功修改密码，请前往登录页进行登录", R.id.btn_true);
		// Passing step two's result back makes step one finish as well.
		handBack(one, two);
		assertTrue(one.isFinishing());
		// The old password is refused from now on.
		loginRefused(BUYER, PASS, "密码错误");
		login(BUYER, NEW_PASS);
	}

	@Test
	public void forgottenPasswordRules() {
		FindPassword1 one = launch(FindPassword1.class);
		type(one, R.id.phone_number_edit, NEW);
		click(one, R.id.yanzheng_number_send);
		waitForToast("抱歉此号码暂未在迷露注册");
		type(one, R.id.phone_number_edit, BUYER);
		click(one, R.id.yanzheng_number_send);
		waitForToast("验证码已发送");
		// Picks a code that surely differs from the sent one: 000001 if the sent code is 000000,
		// otherwise 000000.
		type(one, R.id.yanzheng_number_edit, store.smsCode(BUYER).equals("000000") ? "000001" : "000000");
		click(one, R.id.activity_base_right_id);
		waitForToast("验证码错误");
		// A wrong code starts no next step.
		assertNull(shadowOf(app()).getNextStartedActivity());

		// Step two is opened directly with the number extra that step one would pass.
		FindPassword2 two = launch(FindPassword2.class,
				new Intent(app(), FindPassword2.class).putExtra("phoneNumber", BUYER));
		type(two, R.id.phone_number_edit, NEW_PASS);
		type(two, R.id.phone_number_confirm_edit, "xin889");
		click(two, R.id.activity_base_right_id);
		waitForToast("两次输入的密码不一样");
		// The failed attempt left the stored password unchanged.
		assertEquals(PASS, store.user(BUYER).pass);
	}

	@Test
	public void changePasswordFromSettings() {
		click(settings(login(SELLER, PASS)), R.id.rl_change_password);
		ChangePasswordActivity change = follow(ChangePasswordActivity.class);
		type(change, R.id.tv_detail_password, PASS);
		type(change, R.id.tv_detail_newpassword1, NEW_PASS);
		type(change, R.id.tv_detail_newpassword2, NEW_PASS);
		click(change, R.id.activity_base_right_id);
		waitForToast("密码修改成功");
		assertTrue(change.isFinishing());
		loginRefused(SELLER, PASS, "密码错误");
		login(SELLER, NEW_PASS);
	}

	@Test
	public void changePhoneNumberFromSettings() {
		// The id is taken first because, once the number has changed, the user is looked up by id;
		// store.user is used here with either.
		String id = store.user(SELLER).id;
		click(settings(login(SELLER, PASS)), R.id.rl_changenum);
		ChangeNumActivity num = follow(ChangeNumActivity.class);
		assertEquals(SELLER, text(num, R.id.tv_phone));
		type(num, R.id.tv_detail_newphone, NEW);
		type(num, R.id.tv_detail_pass, PASS);
		click(num, R.id.rl_getCode);
		waitForToast("验证码已发送");
		type(num, R.id.rl_verify_recevied, store.smsCode(NEW));
		click(num, R.id.activity_base_right_id);
		waitForFinish(num);
		assertEquals(NEW, store.user(id).mobile);
		// The old number is now unknown to the server.
		loginRefused(SELLER, PASS, "该手机号未注册");
		login(NEW, PASS);
	}

	@Test
	public void changePasswordAndNumberTellServerRefusals() {
		SetActivity set = settings(login(SELLER, PASS));
		click(set, R.id.rl_change_password);
		ChangePasswordActivity change = follow(ChangePasswordActivity.class);
		click(change, R.id.activity_base_right_id);
		waitForToast("密码不能为空");
		// The app leaves the match of the two new passwords to the server, and shows its refusal.
		type(change, R.id.tv_detail_password, PASS);
		type(change, R.id.tv_detail_newpassword1, NEW_PASS);
		type(change, R.id.tv_detail_newpassword2, "xin889");
		click(change, R.id.activity_base_right_id);
		waitForToast("两次输入的密码不一致");
		assertEquals(PASS, store.user(SELLER).pass);

		click(set, R.id.rl_changenum);
		ChangeNumActivity num = follow(ChangeNumActivity.class);
		// Giving the current number as the new one is refused.
		type(num, R.id.tv_detail_newphone, SELLER);
		type(num, R.id.tv_detail_pass, PASS);
		click(num, R.id.rl_getCode);
		waitForToast("请输入新的手机号码");
		type(num, R.id.tv_detail_newphone, NEW);
		type(num, R.id.tv_detail_pass, "wrong99");
		click(num, R.id.rl_getCode);
		waitForToast("密码错误");
		// The wrong password stops the request: no code was made for NEW, and the send button
		// keeps its first label.
		assertNull(store.smsCode(NEW));
		assertEquals("获取验证码", text(num, R.id.rl_send_verify));
	}

	@Test
	public void editOwnProfileFromMeTab() {
		HomeActivity home = login(SELLER, PASS);
		// profile waits until the server's copy of the profile has filled in the form.
		PerDetailActivity per = profile(home, "王海");
		assertEquals("上海", text(per, R.id.tv_detail_city));
		assertEquals("民营企业", text(per, R.id.tv_detail_company_xingzhi));
		// the position picker opens on the user's own position, as the picker itself wrote it
		click(per, R.id.job_selector_parent);
		find(follow(JobSelectorActivity.class).findViewById(R.id.job_detail), "总经理");
		type(per, R.id.tv_detail_name, "王大海");
		type(per, R.id.tv_detail_email, "dahai@example.com");
		click(per, R.id.rl_sex);
		popupTap(R.id.female_text);
		click(per, R.id.rl_city);
		place("广东", "广州");
		// Tapping the second saved location row opens the place wheels to replace that entry. The
		// final list keeps the first pair and has this one replaced.
		assertTrue(list(per, R.id.lv_address).performItemClick(waitForRow(per, "浙江 杭州"), 1, 1));
		place("江苏", "南京");
		click(per, R.id.rl_nature);
		CompanyNatureActivity nature = follow(CompanyNatureActivity.class);
		// The type already chosen is tapped again to clear it, so only the second type is saved.
		tapText(nature.findViewById(R.id.eg_natrue), "民营企业");
		tapText(nature.findViewById(R.id.eg_natrue), "外资企业");
		click(nature, R.id.activity_base_right_id);
		handBack(per, nature);
		click(per, R.id.activity_base_right_id);
		tapDialog("个人信息更新成功", R.id.btn_true);
		assertTrue(per.isFinishing());

		User u = store.user(SELLER);
		DBAdapter db = DBAdapter.createDBAdapter(app());
		assertEquals("王大海|女|dahai@example.com|[\"外资企业\"]", u.name + "|" + u.sex + "|" + u.email + "|" + u.ctype);
		assertEquals(db.getProvinceId("广东") + "/" + db.getCityId("广州"), u.province_id + "/" + u.city_id);
		assertEquals("[[\"上海\",\"上海\"],[\"江苏\",\"南京\"]]", u.location);
		// Reopening the screen shows the saved values as the server now returns them.
		PerDetailActivity again = profile(home, "王大海");
		assertEquals("女", text(again, R.id.tv_detail_sex));
		assertEquals("dahai@example.com", text(again, R.id.tv_detail_email));
		assertEquals("广东 广州", text(again, R.id.tv_detail_city));
		assertEquals("外资企业", text(again, R.id.tv_detail_company_xingzhi));
		// a change taken back is no change: 保存 has nothing to post and leaving does not ask
		type(again, R.id.tv_detail_name, "王海");
		click(again, R.id.activity_base_back_id);
		tapDialog("放弃个人信息的修改？", R.id.btn_true);
		// Typing the saved name back makes the form equal to the saved profile again, so save has
		// nothing to post and back leaves without asking.
		type(again, R.id.tv_detail_name, "王大海");
		click(again, R.id.activity_base_right_id);
		waitForToast("您还没有做任何的修改");
		click(again, R.id.activity_base_back_id);
		assertTrue(again.isFinishing());
	}

	@Test
	public void profileSaveRules() {
		PerDetailActivity per = profile(login(SELLER, PASS), "王海");
		click(per, R.id.activity_base_right_id);
		waitForToast("您还没有做任何的修改");
		type(per, R.id.tv_detail_name, "王大海");
		type(per, R.id.tv_detail_email, "wanghai");
		click(per, R.id.activity_base_right_id);
		waitForToast("邮箱格式不对");
		type(per, R.id.tv_detail_email, "wanghai@example.com");
		// With the company name cleared the save is refused. None of the three attempts saved
		// anything, so the store still holds the old name and company.
		type(per, R.id.tv_detail_company_name, "");
		click(per, R.id.activity_base_right_id);
		waitForToast("公司名称不能为空");
		assertEquals("王海|海源酒业有限公司", store.user(SELLER).name + "|" + store.user(SELLER).cname);
	}

	// ---- steps -----------------------------------------------------------------------------

	/** Me tab, then the user's own row; waits until the server's profile shows this name. */
	private static PerDetailActivity profile(HomeActivity home, final String name) {
		click(home, R.id.activity_home_bottom_mine);
		click(home, R.id.person);
		final PerDetailActivity per = follow(PerDetailActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The form counts as loaded only when both the name and a city are in.
				return name.equals(text(per, R.id.tv_detail_name)) && text(per, R.id.tv_detail_city).length() > 0;
			}
		});
		return per;
	}

	private static void loginRefused(String mobile, String pass, String message) {
		submitLogin(launch(LoginActivity.class), mobile, pass);
		waitForToast(message);
	}

	/** Picks a photo from the album and answers the crop as the system's crop would. */
	private static void avatar(Activity a) throws Exception {
		click(a, R.id.ll_photo);
		popupTap(R.id.pick_from_album);
		Intent pick = nextStarted();
		// The album pick must be a GET_CONTENT request. Its answer is a file URI, which the screen
		// must pass unchanged to the crop request.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = photo(new File(app().getCacheDir(), "me.png"));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(photo), crop.getData());
		// The crop answer carries the bitmap in the data extra, decoded from the same file.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeFile(photo.getPath())));
	}

	private static void popupTap(int id) {
		// performClick returns true only when a click listener ran, so this also proves the popup
		// item is wired.
		assertTrue(popup().getContentView().findViewById(id).performClick());
	}

	/** Taps the province and the city on the wheels of the latest popup, then closes it. */
	private static void place(String province, String city) {
		PopupWindow popup = popup();
		// Each wheel row is found by its exact text and clicked directly.
		tapText(popup.getContentView().findViewById(R.id.wv_province), province);
		tapText(popup.getContentView().findViewById(R.id.wv_city), city);
		popup.dismiss();
	}

	/** Hands a picker's own result back to the screen that started it, as the system would. */
	private static void handBack(Activity host, Activity picker) {
		// Only a finished picker has a result to hand back.
		assertTrue(picker.isFinishing());
		// The picker's own start intent lets Robolectric match the request the host made, along
		// with the code and data the picker set.
		shadowOf(host).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	private static void tapDialog(String content, int button) {
		// Waits first, because the dialog may show only after a server reply.
		waitForDialogText(content);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(button).performClick());
	}

	/** Waits until a view under root shows exactly this text, and taps it (a list row as a list would). */
	private static void tapText(View root, String text) {
		View v = find(root, text);
		// A view that is the list's direct child goes through the list's item click, where list
		// screens listen. Any other view, including text nested inside a row, gets a plain click.
		if (v.getParent() instanceof ListView) {
			ListView list = (ListView) v.getParent();
			int position = list.getPositionForView(v);
			// The row's own position and id are passed, as a real tap would pass them.
			assertTrue(list.performItemClick(v, position, list.getItemIdAtPosition(position)));
		} else {
			assertTrue(v.performClick());
		}
	}

	private static View find(final View root, final String text) {
		// A one-cell array lets the anonymous callable hand its result out.
		final View[] hit = new View[1];
		// Searching repeats until a match appears, so rows that fill in later are still found.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				hit[0] = search(root, text);
				return hit[0] != null;
			}
		});
		return hit[0];
	}

	private static View search(View v, String text) {
		// Only a whole-text match counts, so a short text never hits a longer one that starts with
		// it.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			// Depth first in child order, so when a text appears twice the first one in that order
			// wins.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = search(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void passwordsTravelInPostBodiesNotUrls() {
		click(settings(login(SELLER, PASS)), R.id.rl_changenum);
		ChangeNumActivity num = follow(ChangeNumActivity.class);
		type(num, R.id.tv_detail_newphone, NEW);
		type(num, R.id.tv_detail_pass, PASS);
		click(num, R.id.rl_getCode);
		waitForToast("验证码已发送");
		// Both the login call and the send-code call were made, and the password appears in none
		// of the recorded URLs.
		String urls = store.urls.toString();
		assertTrue(urls, urls.contains("user/apilogin2") && urls.contains("user/sendcode2"));
		assertFalse(urls, urls.contains(PASS));
	}

	@Test
	public void changeNumberWithNoCachedUserAndFailedCallsAreTold() {
		// No login has happened yet in this test, so both sending and submitting ask the user to
		// log in.
		ChangeNumActivity num = launch(ChangeNumActivity.class);
		type(num, R.id.tv_detail_newphone, NEW);
		type(num, R.id.tv_detail_pass, PASS);
		click(num, R.id.rl_getCode);
		waitForToast("请先登录");
		// Clears the toasts already shown, so the next wait needs a new one.
		ShadowToast.reset();
		type(num, R.id.rl_verify_recevied, "123456");
		click(num, R.id.activity_base_right_id);
		waitForToast("请先登录");

		// After this login, the same number screen from above gets past the login check.
		click(settings(login(SELLER, PASS)), R.id.rl_change_password);
		ChangePasswordActivity change = follow(ChangePasswordActivity.class);
		type(change, R.id.tv_detail_password, PASS);
		type(change, R.id.tv_detail_newpassword1, NEW_PASS);
		type(change, R.id.tv_detail_newpassword2, NEW_PASS);
		// The server goes down after the form is filled, so the password submit and both
		// number-screen calls fail on the network instead.
		MiluServer.stop();
		click(change, R.id.activity_base_right_id);
		waitForToast("网络连接失败，请稍后再试");
		ShadowToast.reset();
		click(num, R.id.rl_getCode);
		waitForToast("网络连接失败，请稍后再试");
		ShadowToast.reset();
		click(num, R.id.activity_base_right_id);
		waitForToast("网络连接失败，请稍后再试");
	}

	@Test
	public void profileOfOddSavedFieldsCityInTheSameProvinceAndCropWithoutData() throws Exception {
		// a one-entry position and no source location: the screen opens, and leaving asks nothing
		store.user(SELLER).cposition = "[\"总经理\"]";
		HomeActivity home = login(SELLER, PASS);
		for (String none : new String[] { null, "", "[]" }) {
			store.user(SELLER).location = none;
			PerDetailActivity per = profile(home, "王海");
			click(per, R.id.activity_base_back_id);
			assertTrue(per.isFinishing());
		}

		PerDetailActivity per = profile(login(BUYER, PASS), "李娜");
		click(per, R.id.per_detail_head);
		popupTap(R.id.pick_from_album);
		Intent pick = nextStarted();
		shadowOf(per).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo(new File(app().getCacheDir(), "me.png")))));
		// The crop answers with no intent at all, and the screen must carry on without image data.
		shadowOf(per).receiveResult(nextStarted(), Activity.RESULT_OK, null);
		click(per, R.id.rl_city);
		place("广东", "深圳");
		click(per, R.id.activity_base_right_id);
		tapDialog("个人信息更新成功", R.id.btn_true);
		// The new city's id from the local database was saved.
		assertEquals(String.valueOf(DBAdapter.createDBAdapter(app()).getCityId("深圳")), store.user(BUYER).city_id);
	}

	@Test
	public void deletedAvatarIsAskedForAgain() throws Exception {
		RegisterOneActivity one = launch(RegisterOneActivity.class);
		avatar(one);
		click(one, R.id.ll_photo);
		// Deleting the picked photo makes the first step ask for one again.
		popupTap(R.id.photo_delete);
		waitForToast("删除成功");
		click(one, R.id.tv_step);
		waitForToast("请上传头像");
	}

	/** A tap on 完成 before the picker's list has come (here it can't: the server is down) asks for a choice. */
	@Test
	public void pickersAskForAChoiceBeforeTheirListComes() {
		MiluServer.stop();
		click(launch(WineClassActivity.class), R.id.tv_step);
		waitForToast("请选择产品类别");
		click(launch(WineCountryActivity.class), R.id.tv_step);
		waitForToast("请选择酒品产国");
	}
}
