package com.belbetec.valentine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belbetec.valentine.photoeditor.model.CategoryModel;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseStandInTest {

    @After
    public void forgetTree() {
        System.clearProperty("firebase.database.file");
    }

    private static DataSnapshot read(Query query) {
        List<DataSnapshot> got = new ArrayList<>();
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                got.add(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return got.get(0);
    }

    private static String keys(DataSnapshot snapshot) {
        StringBuilder keys = new StringBuilder();
        for (DataSnapshot child : snapshot.getChildren()) keys.append(child.getKey()).append(' ');
        return keys.toString().trim();
    }

    @Test
    public void framesPageBackwardsByKeyAndCategoriesMapInOrder() throws Exception {
        StringBuilder frames = new StringBuilder();
        for (int i = 20; i >= 1; i--) frames.append(String.format("\"f%02d\":\"http://x/%d.png\",", i, i));
        File file = File.createTempFile("database", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), ("{\"ValentineFrame\":{" + frames + "\"f00\":\"http://x/0.png\"},"
                + "\"Category\":{\"a\":{\"title\":\"Hearts\",\"order\":3},\"b\":{\"title\":\"Roses\",\"order\":1},"
                + "\"c\":{\"title\":\"Cards\",\"order\":2}}}").getBytes());
        System.setProperty("firebase.database.file", file.getPath());
        Query frameNode = ValentineFrameApplication.databaseReference.child("ValentineFrame").orderByKey();

        DataSnapshot first = read(frameNode.limitToLast(14));
        assertEquals("f07 f08 f09 f10 f11 f12 f13 f14 f15 f16 f17 f18 f19 f20", keys(first));
        assertEquals("http://x/7.png", first.getChildren().iterator().next().getValue());
        assertEquals("f00 f01 f02 f03 f04 f05 f06 f07", keys(read(frameNode.endAt("f07").limitToLast(14))));

        List<String> titles = new ArrayList<>();
        for (DataSnapshot child : read(ValentineFrameApplication.databaseReference.child("Category").orderByChild("order")).getChildren()) {
            CategoryModel model = child.getValue(CategoryModel.class);
            titles.add(model.getOrder() + model.getTitle());
        }
        assertEquals("[1Roses, 2Cards, 3Hearts]", titles.toString());
    }
}
