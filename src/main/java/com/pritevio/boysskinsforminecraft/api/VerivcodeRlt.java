/*
 * Wraps the one Handle returned by Api.vCodeRequest; handle stays null until set.
 */
package com.pritevio.boysskinsforminecraft.api;

public class VerivcodeRlt {

public Handle handle;

public Handle getHandle() {
return handle;
}

public void setHandle(Handle handle) {
this.handle = handle;
}

}
