// Stand-in for one of the full account SDK's account screens: an empty activity.
package com.transsion.xuanniao.account.center.view;

import android.app.Activity;

public class PersonInfoActivity extends Activity {
}
