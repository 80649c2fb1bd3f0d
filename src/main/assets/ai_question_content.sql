-- AI question database seed: the counsellor styles (AI_STYLE.style_code as TypedStyle.of reads it), one question category,
-- the popular questions, and their index under every counselling style (7, commentary, explains content and has none).
INSERT INTO AI_STYLE (style_code, style_name, ver, enable) VALUES (1, 'Warm counsellor', 1, 1);
INSERT INTO AI_STYLE (style_code, style_name, ver, enable) VALUES (2, 'Cool-headed philosopher', 1, 1);
INSERT INTO AI_STYLE (style_code, style_name, ver, enable) VALUES (3, 'Friendly neighbour', 1, 1);
INSERT INTO AI_STYLE (style_code, style_name, ver, enable) VALUES (4, 'Emotional poet', 1, 1);
INSERT INTO AI_STYLE (style_code, style_name, ver, enable) VALUES (5, 'Wise mentor', 1, 1);
INSERT INTO AI_STYLE (style_code, style_name, ver, enable) VALUES (6, 'Lucky and happy', 1, 1);
INSERT INTO AI_STYLE (style_code, style_name, ver, enable) VALUES (7, 'Commentator', 1, 1);
INSERT INTO AI_STYLE (style_code, style_name, ver, enable) VALUES (8, 'Mother', 1, 1);
INSERT INTO AI_QUESTION_CATEGORY (category_code, category_index, category_name, ver, enable) VALUES (1, 1, 'Everyday worries', 1, 1);
INSERT INTO AI_QUESTION_CONTENT (item_id, question, group_id, enable) VALUES (1, 'How can I stop comparing myself with others?', 1, 1);
INSERT INTO AI_QUESTION_CONTENT (item_id, question, group_id, enable) VALUES (2, 'I feel tired all the time. How do I find my energy again?', 1, 1);
INSERT INTO AI_QUESTION_CONTENT (item_id, question, group_id, enable) VALUES (3, 'How do I stay calm before an important exam?', 1, 1);
INSERT INTO AI_QUESTION_CONTENT (item_id, question, group_id, enable) VALUES (4, 'A friend hurt my feelings. Should I tell them?', 1, 1);
INSERT INTO AI_QUESTION_CONTENT (item_id, question, group_id, enable) VALUES (5, 'How can I start a new habit and keep it?', 1, 1);
INSERT INTO AI_QUESTION_CONTENT (item_id, question, group_id, enable) VALUES (6, 'I am afraid of making the wrong choice at work.', 1, 1);
INSERT INTO AI_QUESTION_CONTENT (item_id, question, group_id, enable) VALUES (7, 'How do I forgive myself for a mistake?', 1, 1);
INSERT INTO AI_QUESTION_INDEX (item_id, content_index, category_code, style_code) SELECT c.item_id, c.item_id, 1, s.style_code FROM AI_QUESTION_CONTENT c, AI_STYLE s WHERE s.style_code <> 7;
