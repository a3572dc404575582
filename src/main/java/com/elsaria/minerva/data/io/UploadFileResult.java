/*
 * Result of an upload request: the common status fields plus a returned User.
 */
package com.elsaria.minerva.data.io;

import com.elsaria.minerva.data.entity.User;

public class UploadFileResult extends Action.CommonResult {
    public User entity;
}
