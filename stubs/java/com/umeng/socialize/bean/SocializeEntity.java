// Stand-in for Umeng Social's SocializeEntity: the shared entity handed to share listeners; holds nothing here.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
