// Stand-in for one of the full account SDK's account screens: an empty activity.
package com.transsion.xuanniao.account.bind.phone.view;

import android.app.Activity;

public class BindingPhoneActivity extends Activity {
}
