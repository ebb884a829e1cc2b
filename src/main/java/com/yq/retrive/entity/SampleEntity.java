/*
 * Holds a total count and a list of Sample records, each with ids, channel, title, content, device
 * OS and creation time.
 */
package com.yq.retrive.entity;

import java.util.List;

public class SampleEntity {

    public int total;
    public List<Sample> list;

    public class Sample {

        public int id;
        public int pkgId;
        public String pkgChannel;
        public String title;
        public String content;
        public int deviceOs;
        public String createTime;
    }

}
