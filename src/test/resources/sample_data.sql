-- Sample data of src/main/assets/db.jpg, in plain text.
-- ir.lorritor.dastoor.SampleDataMaker runs these statements one by one (each ends with ";" at the end
-- of a line; no ";" inside values), encodes law_content.content with Service.encryptDecrypt,
-- zips the database into db.jpg and indexes it with SearchService into index.jpg.
-- law.type: 0 UNKNOWN, 1 CIVIL, 2 CRIMINAL. law_content: level > 0 = heading, parent NULL = top level,
-- ascending id = document order, block_number = one list row / one index document.

CREATE TABLE approval_authority (id INTEGER PRIMARY KEY, title VARCHAR, "order" INTEGER);
CREATE TABLE category (id INTEGER PRIMARY KEY, title VARCHAR);
CREATE TABLE law (id INTEGER PRIMARY KEY, title VARCHAR, approval_date VARCHAR, approval_authority_id INTEGER,
    category_id INTEGER, type INTEGER, approval_year INTEGER, visit_count INTEGER);
CREATE INDEX category_id_index ON law (category_id);
CREATE INDEX type_index ON law (type);
CREATE TABLE law_content (id INTEGER PRIMARY KEY, law_id INTEGER, level INTEGER, block_number INTEGER,
    content VARCHAR, parent INTEGER);
CREATE INDEX law_id_index ON law_content (law_id);
CREATE INDEX level_index ON law_content (level);
CREATE INDEX block_number_index ON law_content (block_number);
CREATE INDEX parent_index ON law_content (parent);
CREATE TABLE topic (id INTEGER PRIMARY KEY, title VARCHAR);
CREATE TABLE law_topic (id INTEGER PRIMARY KEY, law_id INTEGER, topic_id INTEGER);
CREATE INDEX law_topic_law_id_index ON law_topic (law_id);
CREATE INDEX topic_id_index ON law_topic (topic_id);
CREATE TABLE footnote (id INTEGER PRIMARY KEY, content VARCHAR);
CREATE TABLE favorite (id INTEGER PRIMARY KEY AUTOINCREMENT, law_content_id INTEGER, law_id INTEGER);
CREATE TABLE annotate (id INTEGER PRIMARY KEY AUTOINCREMENT, law_content_id INTEGER, law_id INTEGER,
    annotate VARCHAR);

INSERT INTO approval_authority (id, title, "order") VALUES (1, 'مجلس شورای اسلامی', 1);
INSERT INTO approval_authority (id, title, "order") VALUES (2, 'هیئت وزیران', 3);
INSERT INTO approval_authority (id, title, "order") VALUES (3, 'مجلس بررسی نهایی قانون اساسی', 2);

INSERT INTO category (id, title) VALUES (1, 'حقوق خصوصی');
INSERT INTO category (id, title) VALUES (2, 'حقوق کیفری');
INSERT INTO category (id, title) VALUES (3, 'حقوق عمومی');

INSERT INTO law VALUES (1, 'قانون مدنی', '1307/02/18', 1, 1, 1, 1307, 5);
INSERT INTO law VALUES (2, 'قانون ثبت اسناد و املاک', '1310/12/26', 1, 1, 1, 1310, 0);
INSERT INTO law VALUES (3, 'قانون حمایت خانواده', '1391/12/01', 1, 1, 1, 1391, 12);
INSERT INTO law VALUES (10, 'قانون مجازات اسلامی', '1392/02/01', 1, 2, 2, 1392, 7);
INSERT INTO law VALUES (11, 'قانون آیین دادرسی کیفری', '1392/12/04', 1, 2, 2, 1392, 0);
INSERT INTO law VALUES (12, 'آیین‌نامه اجرایی سازمان زندان‌ها', '1384/06/07', 2, 2, 2, 1384, 3);
INSERT INTO law VALUES (20, 'قانون اساسی جمهوری اسلامی ایران', '1358/09/12', 3, 3, 0, 1358, 9);
INSERT INTO law VALUES (21, 'آیین‌نامه داخلی هیئت دولت', '1386/03/20', 2, 3, 0, 1386, 1);

INSERT INTO topic (id, title) VALUES (1, 'اموال');
INSERT INTO topic (id, title) VALUES (2, 'قراردادها');
INSERT INTO topic (id, title) VALUES (3, 'خانواده');
INSERT INTO topic (id, title) VALUES (4, 'جرائم و مجازات‌ها');
INSERT INTO topic (id, title) VALUES (5, 'دادرسی کیفری');
INSERT INTO topic (id, title) VALUES (6, 'حقوق اساسی');

INSERT INTO law_topic (id, law_id, topic_id) VALUES (1, 1, 1);
INSERT INTO law_topic (id, law_id, topic_id) VALUES (2, 1, 2);
INSERT INTO law_topic (id, law_id, topic_id) VALUES (3, 2, 1);
INSERT INTO law_topic (id, law_id, topic_id) VALUES (4, 3, 3);
INSERT INTO law_topic (id, law_id, topic_id) VALUES (5, 10, 4);
INSERT INTO law_topic (id, law_id, topic_id) VALUES (6, 10, 5);
INSERT INTO law_topic (id, law_id, topic_id) VALUES (7, 11, 5);
INSERT INTO law_topic (id, law_id, topic_id) VALUES (8, 12, 5);
INSERT INTO law_topic (id, law_id, topic_id) VALUES (9, 20, 6);
INSERT INTO law_topic (id, law_id, topic_id) VALUES (10, 21, 6);

INSERT INTO footnote (id, content) VALUES (1, 'منظور از نقل، جابه‌جا کردن مال است بدون آنکه به آن خرابی وارد آید.');

-- law 1: two top headings (level 1), two sub headings (level 2), articles (level 0) in 4 blocks
INSERT INTO law_content VALUES (1, 1, 1, 1, 'جلد اول - در اموال', NULL);
INSERT INTO law_content VALUES (2, 1, 2, 1, 'کتاب اول - در اقسام اموال', 1);
INSERT INTO law_content VALUES (3, 1, 0, 1, 'ماده 11 - اموال بر دو قسم است: منقول و غیر منقول.', 2);
INSERT INTO law_content VALUES (4, 1, 0, 1, 'ماده 12 - مال غیر منقول آن است که از محلی به محل دیگر نتوان نقل نمود. <Pavaraqi index="1">', 2);
INSERT INTO law_content VALUES (5, 1, 0, 2, 'ماده 13 - اراضی و ابنیه و هر چیز دیگر که در بنا منصوب باشد غیر منقول است. <Link id="10">', 2);
INSERT INTO law_content VALUES (6, 1, 0, 2, 'ماده 14 - درختان و شاخه‌های آن تا وقتی که بریده نشده <bold>غیر منقول</bold> است. <br>میوه پس از چیدن منقول است.', 2);
INSERT INTO law_content VALUES (7, 1, 2, 3, 'کتاب دوم - در اموال منقول', 1);
INSERT INTO law_content VALUES (8, 1, 0, 3, 'ماده 19 - اشیایی که نقل آن از محلی به محل دیگر ممکن باشد منقول است.', 7);
INSERT INTO law_content VALUES (9, 1, 1, 4, 'جلد دوم - در قراردادها', NULL);
INSERT INTO law_content VALUES (10, 1, 0, 4, 'ماده 183 - عقد عبارت است از اینکه یک یا چند نفر در مقابل یک یا چند نفر دیگر تعهد بر امری نمایند. <Link ids="3,5">', 9);
INSERT INTO law_content VALUES (11, 1, 0, 4, 'ماده 190 - برای صحت هر معامله 4 شرط اساسی لازم است.', 9);
-- law 2
INSERT INTO law_content VALUES (12, 2, 1, 1, 'باب اول - در تشکیلات', NULL);
INSERT INTO law_content VALUES (13, 2, 0, 1, 'ماده 1 - اداره کل ثبت اسناد و املاک در مرکز تشکیل می‌شود.', 12);
INSERT INTO law_content VALUES (14, 2, 0, 2, 'ماده 2 - ثبت اسناد اختیاری است مگر در مواردی که قانون معین کرده است.', 12);
-- law 3
INSERT INTO law_content VALUES (15, 3, 1, 1, 'فصل اول - دادگاه خانواده', NULL);
INSERT INTO law_content VALUES (16, 3, 0, 1, 'ماده 1 - برای رسیدگی به امور خانواده، دادگاه خانواده تشکیل می‌شود.', 15);
-- law 10
INSERT INTO law_content VALUES (17, 10, 1, 1, 'کتاب اول - کلیات', NULL);
INSERT INTO law_content VALUES (18, 10, 0, 1, 'ماده 1 - قانون مجازات اسلامی مشتمل بر جرائم و مجازات‌های حدود، قصاص، دیات و تعزیرات است.', 17);
INSERT INTO law_content VALUES (19, 10, 0, 2, 'ماده 2 - هر رفتاری اعم از فعل یا ترک فعل که در قانون برای آن مجازات تعیین شده است جرم محسوب می‌شود.', 17);
-- law 11
INSERT INTO law_content VALUES (20, 11, 1, 1, 'بخش اول - کلیات', NULL);
INSERT INTO law_content VALUES (21, 11, 0, 1, 'ماده 1 - آیین دادرسی کیفری مجموعه قواعدی است که برای کشف جرم و تعقیب متهم وضع می‌شود.', 20);
-- law 12
INSERT INTO law_content VALUES (22, 12, 1, 1, 'فصل اول - کلیات', NULL);
INSERT INTO law_content VALUES (23, 12, 0, 1, 'ماده 1 - سازمان زندان‌ها زیر نظر رئیس قوه قضاییه اداره می‌شود.', 22);
-- law 20: the law of InstantSearchInLawContentProvider; "ملت" is in rows 25, 26, 27 and 29
INSERT INTO law_content VALUES (24, 20, 1, 1, 'فصل اول - اصول کلی', NULL);
INSERT INTO law_content VALUES (25, 20, 0, 1, 'اصل 1 - حکومت ایران جمهوری اسلامی است که ملت ایران به آن رأی مثبت داد.', 24);
INSERT INTO law_content VALUES (26, 20, 0, 1, 'اصل 3 - دولت موظف است برای نیل به اهداف ملت همه امکانات خود را به کار برد.', 24);
INSERT INTO law_content VALUES (27, 20, 1, 2, 'فصل سوم - حقوق ملت', NULL);
INSERT INTO law_content VALUES (28, 20, 0, 2, 'اصل 19 - مردم ایران از هر قوم و قبیله که باشند از حقوق مساوی برخوردارند.', 27);
INSERT INTO law_content VALUES (29, 20, 0, 2, 'اصل 20 - همه افراد ملت اعم از زن و مرد یکسان در حمایت قانون قرار دارند.', 27);
INSERT INTO law_content VALUES (30, 20, 0, 3, 'اصل 23 - تفتیش عقاید ممنوع است.', 27);
-- law 21
INSERT INTO law_content VALUES (31, 21, 1, 1, 'فصل اول - جلسات', NULL);
INSERT INTO law_content VALUES (32, 21, 0, 1, 'ماده 1 - جلسات هیئت دولت به ریاست رئیس جمهور تشکیل می‌شود.', 31);

PRAGMA user_version = 2;
