// The page of check_test_paper.html, check_wordtext.html and homework_wordtext.html: a dictation or paper
// homework (Android.getHomeWorkContent): write each word from its meaning (tap ▶ to hear it) and submit
// through Android.submitHomeWorkJson; the app then calls submitSuccess() or submitError().
var r = parseReply(Android.getHomeWorkContent());
function submit() {
  var answers = {};
  r.questions.forEach(function (q) { answers[q.id] = document.getElementById('a' + q.id).value; });
  Android.submitHomeWorkJson(JSON.stringify({ hsid: r.hsid, answers: answers }));
}
function submitSuccess() { document.getElementById('msg').textContent = '提交成功'; }
function submitError() { document.getElementById('msg').textContent = '提交失败,请重新提交'; }
function mediaComplete() {}
if (!r || r.result !== 'success') show('作业加载出现问题'); else {
  var h = '<h3>' + esc(r.title) + '</h3>';
  r.questions.forEach(function (q) {
    h += '<p><button onclick="Android.playAudio(\'' + esc(q.voice) + '\')">▶</button> ' + esc(q.meaning)
       + ' <input id="a' + q.id + '" value="' + esc(q.given || '') + '">' + (r.submitted ? ' <small>' + esc(q.word) + '</small>' : '') + '</p>';
  });
  show(h + (r.submitted ? '<p>得分 ' + esc(r.score) + '</p>' : '<button onclick="submit()">提交</button>') + '<p id="msg"></p>');
}
